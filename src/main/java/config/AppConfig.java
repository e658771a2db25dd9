package config;

import com.caldazo.avengers.BaseApplication;

import java.util.Locale;

/**
 * The app's language, in the program's preferences: a language tag, or none to follow the device.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public Locale getLocale() {
        String language = BaseApplication.getInstance().getPreferenceStore().getString("KEY_LANGUAGE", "");
        return language.isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(language);
    }
}
