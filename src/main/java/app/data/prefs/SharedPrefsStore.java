/*
 * Implements the preference store on one private SharedPreferences file, reached through a lazily
 * created shared instance. Every put goes through a single editor and is applied at once, so later
 * reads through prefs see it straight away. The getters substitute fixed fallbacks so no caller
 * receives null. saveLogin and saveActivation group related keys; saveActivation also resets
 * ApiClient, whose base URL is read back from this store by the service locator.
 */
package app.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import network.api.ApiClient;

import com.welratec.btrackdriver.base.BaseApplication;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SharedPrefsStore implements PrefsStore {
  private final SharedPreferences prefs;
  /**
   * One editor is kept for the store's whole life and shared by all writes; each put calls apply
   * itself, so no change is left pending between calls.
   */
  private final SharedPreferences.Editor editor;
  @Nullable
  private static PrefsStore instance;
  private static final String NAME = "spDriverInfo";
  public static final SharedPrefsStore.Companion Companion = new SharedPrefsStore.Companion(null);

  public SharedPrefsStore() {
    // Reads the application instance, so the store can only be built once BaseApplication has one.
    this.prefs = BaseApplication.companion.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    this.editor = this.prefs.edit();
    this.editor.apply();
  }

  public final void putInt(@NotNull String key, int value) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    // apply updates the in-memory values immediately and writes to disk in the background, so a
    // getInt straight after returns the new value.
    this.editor.putInt(key, value).apply();
  }

  public final void putBoolean(@NotNull String key, boolean value) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    this.editor.putBoolean(key, value).apply();
  }

  public final void putLong(@NotNull String key, long value) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    this.editor.putLong(key, value).apply();
  }

  public final void putString(@NotNull String key, @NotNull String value) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    Intrinsics.checkParameterIsNotNull(value, "value");
    this.editor.putString(key, value).apply();
  }

  @NotNull
  public final String getStringOrEmpty(@NotNull String key) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    String value;
    // The empty default covers a missing key; the extra null test only guards the platform's
    // nullable return type.
    return (value = this.prefs.getString(key, "")) != null?value:"";
  }

  public final void remove(@NotNull String key) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    this.editor.remove(key).apply();
  }

  public final int getInt(@NotNull String key, int defaultValue) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    return this.prefs.getInt(key, defaultValue);
  }

  public final int getIntOrZero(@NotNull String key) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    return this.prefs.getInt(key, 0);
  }

  public final long getLong(@NotNull String key) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    return this.prefs.getLong(key, 0L);
  }

  public final boolean getBoolean(@NotNull String key) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    return this.prefs.getBoolean(key, false);
  }

  @NotNull
  public final String getString(@NotNull String key, @Nullable String defaultValue) {
    Intrinsics.checkParameterIsNotNull(key, "key");
    // defaultValue may be null; if the key is missing and the default is null, the result becomes
    // "" rather than null. For example, getString("userTimeZone", null) on a fresh install returns
    // "".
    String value = this.prefs.getString(key, defaultValue);
    if (value != null) {
      return value;
    } else {
      return "";
    }
  }

  /**
   * Writes ten keys, each with its own apply, and always sets loginVisited to true, whatever the
   * other values are.
   */
  public final void saveLogin(int driverId, @NotNull String password, @NotNull String otp, @NotNull String mobileNumber, @NotNull String imeiNumber, int vehicleId, @NotNull String deviceIMEINumber, int schoolId, boolean isPassword) {
    Intrinsics.checkParameterIsNotNull(password, "password");
    Intrinsics.checkParameterIsNotNull(otp, "otp");
    Intrinsics.checkParameterIsNotNull(mobileNumber, "mobileNumber");
    Intrinsics.checkParameterIsNotNull(imeiNumber, "imeiNumber");
    Intrinsics.checkParameterIsNotNull(deviceIMEINumber, "deviceIMEINumber");
    this.putInt("driverid", driverId);
    this.putString("password", password);
    this.putString("otp", otp);
    this.putString("mobileno", mobileNumber);
    this.putString("imeiNo", imeiNumber);
    this.putInt("vehicleId", vehicleId);
    this.putString("deviceImeiNo", deviceIMEINumber);
    this.putInt("schoolId", schoolId);
    this.putBoolean("loginVisited", true);
    this.putBoolean("isPassword", isPassword);
  }

  /**
   * Stores the server settings, marks the user as activated, then resets ApiClient.
   */
  public final void saveActivation(@NotNull String activationKey, @NotNull String baseURL, @NotNull String senderId, @NotNull String serverName, @NotNull String ipAddress) {
    Intrinsics.checkParameterIsNotNull(activationKey, "activationKey");
    Intrinsics.checkParameterIsNotNull(baseURL, "baseURL");
    Intrinsics.checkParameterIsNotNull(senderId, "senderId");
    Intrinsics.checkParameterIsNotNull(serverName, "serverName");
    Intrinsics.checkParameterIsNotNull(ipAddress, "ipAddress");
    this.putString("activationKey", activationKey);
    this.putString("baseurl", baseURL);
    this.putString("fcmSenderid", senderId);
    this.putString("serverName", serverName);
    this.putString("ipAddress", ipAddress);
    this.putBoolean("isUserActivated", true);
    // Runs after baseurl has been written, so the next getApiService call in ServiceLocatorImpl
    // reads the new value.
    ApiClient.reset();
  }

  public static final class Companion {
    @NotNull
    public final PrefsStore getInstance() {
      // Created on the first call and reused afterwards; the first call builds a SharedPrefsStore
      // and so needs the application instance.
      if (SharedPrefsStore.instance == null) {
        SharedPrefsStore.instance = new SharedPrefsStore();
      }

      PrefsStore store = SharedPrefsStore.instance;
      // Cannot be null after the assignment above.
      if (store == null) {
        Intrinsics.throwNpe();
      }

      return store;
    }

    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
