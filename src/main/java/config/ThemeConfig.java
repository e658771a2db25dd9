package config;

import com.caldazo.avengers.BaseApplication;

/**
 * The stored theme colour of the walkr screens, picked on the colour sheet.
 */
public class ThemeConfig {
    public static void saveThemeColor(int color) {
        BaseApplication.getInstance().getPreferenceStore().putInt("KEY_THEME_COLOR", color);
    }
}
