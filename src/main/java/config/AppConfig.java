package config;

import java.util.Locale;

/**
 * The app's configuration; its locale is the one the device runs in.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }
}
