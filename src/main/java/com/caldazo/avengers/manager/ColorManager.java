package com.caldazo.avengers.manager;

/**
 * The theme colour and style icon picked in this run; the walkr screens take the colour at once
 * (ThemeConfig and StylePrefs keep the picks for later runs).
 */
public class ColorManager {
    private static Integer themeColor;
    private static int styleIcon;

    public static void setTheme(int color) {
        themeColor = color;
    }

    /** The picked colour, or null while none was picked. */
    public static Integer getThemeColor() {
        return themeColor;
    }

    public static void updateStyleIcon(int resId) {
        styleIcon = resId;
    }
}
