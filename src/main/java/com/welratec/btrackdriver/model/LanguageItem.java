/*
 * Pairs a short language code with a display name. The companion builds the fixed list of 27
 * options, looking up each name in the string resources of the Context it is given. Both fields
 * are mutable through setters and are stored as given, without checks.
 */
package com.welratec.btrackdriver.model;

import android.content.Context;

import com.welratec.btrackdriver.R;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LanguageItem {
    /**
     * Usually a two-letter code; Filipino uses the three-letter "fil". Callers that compare
     * against these codes depend on the exact strings used below.
     */
    private String languageId;
    /**
     * Resolved once, when getLanguages runs, so it keeps the wording of the resource configuration
     * in effect at that moment and does not update if the configuration changes later.
     */
    private String languageName;
    /**
     * Single instance that holds getLanguages.
     */
    public static final LanguageItem.Companion Companion = new LanguageItem.Companion(null);

    public LanguageItem(String languageId, String languageName) {
        super();
        this.languageId = languageId;
        this.languageName = languageName;
    }

    public final String getLanguageId() {
        return this.languageId;
    }

    public final String getLanguageName() {
        return this.languageName;
    }

    public final void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public final void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    /**
     * Holds the list factory, reached as LanguageItem.Companion.getLanguages(context) through the
     * single static instance.
     */
    public static final class Companion {
        /**
         * Returns a new ArrayList on every call, so a caller may sort or edit it without affecting
         * other callers. Entries appear in exactly the order added here, not sorted by code or
         * name: index 0 is Arabic, index 1 English, and the last is Serbian. Each getString throws
         * Resources.NotFoundException if a resource is missing, and c must not be null.
         */
        public final ArrayList<LanguageItem> getLanguages(Context c) {
            ArrayList<LanguageItem> list = new ArrayList<LanguageItem>();
            String arabic = c.getResources().getString(R.string.arabic);
            list.add(new LanguageItem("ar", arabic));

            String english = c.getResources().getString(R.string.english);
            list.add(new LanguageItem("en", english));

            String german = c.getResources().getString(R.string.german);
            list.add(new LanguageItem("de", german));

            String spanish = c.getResources().getString(R.string.spanish);
            list.add(new LanguageItem("es", spanish));

            String persian = c.getResources().getString(R.string.persian);
            list.add(new LanguageItem("fa", persian));

            String french = c.getResources().getString(R.string.french);
            list.add(new LanguageItem("fr", french));

            String gujarati = c.getResources().getString(R.string.gujarati);
            list.add(new LanguageItem("gu", gujarati));

            String hindi = c.getResources().getString(R.string.hindi);
            list.add(new LanguageItem("hi", hindi));

            String italian = c.getResources().getString(R.string.italian);
            list.add(new LanguageItem("it", italian));

            String hebrew = c.getResources().getString(R.string.hebrew);
            // "iw" is the older ISO 639 code for Hebrew, which java.util.Locale has long used.
            // Changing it to "he" changes the id that callers receive and compare against.
            list.add(new LanguageItem("iw", hebrew));

            String japanese = c.getResources().getString(R.string.japanese);
            list.add(new LanguageItem("ja", japanese));

            String korean = c.getResources().getString(R.string.korean);
            list.add(new LanguageItem("ko", korean));

            String mongolian = c.getResources().getString(R.string.mongolian);
            list.add(new LanguageItem("mn", mongolian));

            String bermese = c.getResources().getString(R.string.bermese_myanmar);
            list.add(new LanguageItem("my", bermese));

            String nepali = c.getResources().getString(R.string.nepali);
            list.add(new LanguageItem("ne", nepali));

            String portuguese = c.getResources().getString(R.string.portuguese);
            list.add(new LanguageItem("pt", portuguese));

            String russian = c.getResources().getString(R.string.russian);
            list.add(new LanguageItem("ru", russian));

            String albanian = c.getResources().getString(R.string.albanian);
            list.add(new LanguageItem("sq", albanian));

            String thai = c.getResources().getString(R.string.thai);
            list.add(new LanguageItem("th", thai));

            String chinese = c.getResources().getString(R.string.chinese);
            list.add(new LanguageItem("zh", chinese));

            String turkish = c.getResources().getString(R.string.turkish);
            list.add(new LanguageItem("tr", turkish));

            String vietnamese = c.getResources().getString(R.string.vietnamese);
            list.add(new LanguageItem("vi", vietnamese));

            String malay = c.getResources().getString(R.string.malay);
            list.add(new LanguageItem("ms", malay));

            String filipino = c.getResources().getString(R.string.filipino);
            list.add(new LanguageItem("fil", filipino));

            String sinhala = c.getResources().getString(R.string.sinhala);
            list.add(new LanguageItem("si", sinhala));

            String hungarian = c.getResources().getString(R.string.hungarian);
            list.add(new LanguageItem("hu", hungarian));

            String serbian = c.getResources().getString(R.string.serbian);
            list.add(new LanguageItem("sr", serbian));

            // The result always holds 27 entries, one for each add above, whatever Context is
            // passed.
            return list;
        }

        private Companion() {
        }

        /**
         * Accepts and ignores a marker so that LanguageItem can create its one Companion instance
         * while the no-argument constructor stays private. The static field passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
