/*
 * Stores a chosen language code and returns a Context whose resources use that locale.
 * updateLocale persists the code first and then picks a path by API level. From API 24 it builds a
 * new configuration context; below that it rewrites the existing Resources in place and hands back
 * the same Context.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

import app.service.locator.ServiceLocatorImpl;

import kotlin.jvm.internal.Intrinsics;

/**
 * LocaleUpdater — handles language persistence and context wrapping for locale changes.
 */
public final class LocaleUpdater {

    /**
     * Persists the selected language code and returns a context with that locale applied.
     */
    public final Context updateLocale(Context context, String language) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(language, "language");

        // Persisting before applying means the stored choice is kept even if the caller discards
        // the returned context.
        persistLanguage(context, language);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? applyLocaleApi24(context, language)
                : applyLocaleLegacy(context, language);
    }

    /**
     * Persists the language code under "userLanguage".
     */
    private void persistLanguage(Context context, String language) {
        ServiceLocatorImpl.getInstance()
                .getPrefsStore()
                .putString("userLanguage", language);
    }

    /**
     * API 24+ locale application — uses Configuration.setLocale() and createConfigurationContext().
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context applyLocaleApi24(Context context, String language) {
        Locale locale = new Locale(language);
        // Locale.setDefault changes the process-wide default locale, so default-locale formatting
        // anywhere in the app also switches to this language.
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Layout direction follows the locale, so a right-to-left language such as ar flips the
        // layout.
        configuration.setLayoutDirection(locale);

        // The locale takes effect in the returned Context, so callers must use that one rather
        // than the context they passed in.
        return context.createConfigurationContext(configuration);
    }

    /**
     * Pre-API 24 locale application — direct Resources.updateConfiguration().
     */
    @SuppressWarnings("deprecation")
    private Context applyLocaleLegacy(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        // setLayoutDirection exists only from API 17, so older devices keep their default
        // direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        return context;
    }
}
