/*
 * Picks the app's language, remembers it in the mainconfig preferences, and serves strings from
 * the app's Resources reconfigured to that language. Both the choice and the Resources object are
 * cached in statics. setLanguage resets that cache and rebuilds it at once, so texts read
 * afterwards follow the new language.
 */
package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/** Texts in the chosen language: English or Simplified Chinese. */
public class LocaleController {
    private static String language;
    private static Resources resources;

    private static SharedPreferences getPreferences() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    /** "en" or "zh"; until one is chosen, "zh" when the system speaks Chinese. */
    public static synchronized String getCurrentLanguage() {
        if (language == null) {
            // Any system language other than Chinese falls back to English.
            String system = "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
            language = getPreferences().getString("language", system);
        }
        return language;
    }

    public static synchronized void setLanguage(String code) {
        // Any code other than "zh", null included, is stored as "en".
        language = "zh".equals(code) ? "zh" : "en";
        resources = null;
        getPreferences().edit().putString("language", language).apply();
        getResources();
    }

    /** The app's own resources in the chosen language, so what reads them directly (a service's getText) shows it too. */
    private static synchronized Resources getResources() {
        if (resources == null) {
            // updateConfiguration changes the shared application Resources in place rather than a
            // copy.
            resources = ApplicationLoader.applicationContext.getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale("zh".equals(getCurrentLanguage()) ? Locale.SIMPLIFIED_CHINESE : Locale.ENGLISH);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }

    /** The text of res in the chosen language; key names the same string. */
    public static String getString(String key, int res) {
        // Only res selects the text; key is not read.
        return getResources().getString(res);
    }

    public static String formatString(String key, int res, Object... args) {
        // Formatting follows the default Locale, not the chosen language.
        return String.format(getString(key, res), args);
    }

    /** The asset listing the countries as code;short;name[;format] lines. */
    public static String getCountryFileName() {
        return "countries.txt";
    }
}
