package com.caldazo.walkr.util;

import android.app.Activity;
import android.view.View;

/**
 * The navigation bar of a screen: its colour and dark or light buttons.
 */
public class NavigationBarUtils {
    public static void setColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    /** Light buttons, for a dark bar. */
    public static void setDarkMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    /** Dark buttons, for a light bar; true when that took effect. */
    public static boolean setLightMode(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        return true;
    }

    public static void applyDarkMode(Activity activity) {
        setDarkMode(activity);
    }

    public static void applyLightMode(Activity activity) {
        setLightMode(activity);
    }
}
