#!/bin/sh
# Prepares the Android libraries for the Maven build: the classes of every AAR (with their Kotlin
# module files, which top-level Kotlin functions need) go into target/classes, and aapt compiles
# their resources with the app's into R classes and target/resources.ap_, which Robolectric loads
# through test_config.properties.
set -e
T=$PWD/target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
S=""; P=""
for a in "$T"/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && unzip -qo "$a" classes.jar 'res/*' AndroidManifest.xml 2>/dev/null || true)
  if [ -f "$d/classes.jar" ]; then (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true); fi
  if [ -d "$d/res" ]; then
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# aapt 1 knows ids only as items
sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$T"/aar/*/res/values/values.xml
# aapt reads the framework resources of API 29, which lack android:lStar (API 31)
sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' "$T"/aar/core-*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res $S \
  --extra-packages "${P#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.welratec.btrackdriver
EOF
