/*
 * Maps the theme key stored in the PreferenceStore to an activity style and to primary,
 * translucent and dark color resources. Every getter reads the key afresh through getThemeName, so
 * a stored change takes effect on the next call without any cached state. Unknown keys fall back
 * to green colors, and in applyTheme to no style change. applyTheme has to run before the activity
 * inflates its views, because setTheme only affects views created afterwards.
 */
package com.caldazo.avengers.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.res.R;
public class ThemeHelper {
    /**
     * Five known keys each map to one primary color. The default branch repeats the green entry,
     * so an unknown key looks the same as the default key.
     */
    public static int getPrimaryColor(Context context) {
        switch (getThemeName()) {
            case "MARVEL_THEME_HULK":
                return ContextCompat.getColor(context, R.color.green_primary);
            case "MARVEL_THEME_STARK":
                return ContextCompat.getColor(context, R.color.red_primary);
            case "MARVEL_THEME_CAPTAIN":
                return ContextCompat.getColor(context, R.color.blue_primary);
            case "MARVEL_THEME_THOR":
                return ContextCompat.getColor(context, R.color.cyan_primary);
            case "MARVEL_THEME_NATALIA":
                return ContextCompat.getColor(context, R.color.black_primary);
            default:
                return ContextCompat.getColor(context, R.color.green_primary);
        }
    }

    /**
     * When nothing has been stored, the green key is returned, so every getter sees a valid key on
     * first run.
     */
    public static String getThemeName() {
        return BaseApplication.getInstance().getPreferenceStore().getString("KEY_MARVEL_THEME", "MARVEL_THEME_HULK");
    }

    public static void applyTheme(Activity activity) {
        // The translucent status bar flag exists from API 19 on, so older devices skip this step
        // and keep an opaque status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        switch (getThemeName()) {
            case "MARVEL_THEME_HULK":
                activity.setTheme(R.style.Marvel_Theme_Hulk);
                break;
            case "MARVEL_THEME_CAPTAIN":
                activity.setTheme(R.style.Marvel_Theme_Captain);
                break;
            case "MARVEL_THEME_NATALIA":
                activity.setTheme(R.style.Marvel_Theme_Natalia);
                break;
            case "MARVEL_THEME_THOR":
                activity.setTheme(R.style.Marvel_Theme_Thor);
                break;
            case "MARVEL_THEME_STARK":
                activity.setTheme(R.style.Marvel_Theme_Stark);
                break;
            // For an unknown key no style is set and the activity keeps its declared theme, while
            // the color getters fall back to green.
            default:
                break;
        }
    }

    /**
     * This uses the same key-to-color mapping as getPrimaryColor, but reads the translucent
     * variant of each color.
     */
    public static int getTransColor(Context context) {
        switch (getThemeName()) {
            case "MARVEL_THEME_HULK":
                return ContextCompat.getColor(context, R.color.green_trans);
            case "MARVEL_THEME_STARK":
                return ContextCompat.getColor(context, R.color.red_trans);
            case "MARVEL_THEME_CAPTAIN":
                return ContextCompat.getColor(context, R.color.blue_trans);
            case "MARVEL_THEME_NATALIA":
                return ContextCompat.getColor(context, R.color.black_trans);
            case "MARVEL_THEME_THOR":
                return ContextCompat.getColor(context, R.color.cyan_trans);
            default:
                return ContextCompat.getColor(context, R.color.green_trans);
        }
    }

    /**
     * This uses the same mapping with the dark variant of each color, and unknown keys again fall
     * back to green.
     */
    public static int getDarkColor(Context context) {
        switch (getThemeName()) {
            case "MARVEL_THEME_HULK":
                return ContextCompat.getColor(context, R.color.green_dark);
            case "MARVEL_THEME_STARK":
                return ContextCompat.getColor(context, R.color.red_dark);
            case "MARVEL_THEME_CAPTAIN":
                return ContextCompat.getColor(context, R.color.blue_dark);
            case "MARVEL_THEME_NATALIA":
                return ContextCompat.getColor(context, R.color.black_dark);
            case "MARVEL_THEME_THOR":
                return ContextCompat.getColor(context, R.color.cyan_dark);
            default:
                return ContextCompat.getColor(context, R.color.green_dark);
        }
    }
}
