package com.caldazo.walkr.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.walkr.theme.ThemeManager;
import com.caldazo.walkr.util.StatusBarUtils;

/**
 * The androidx base of the walkr screens, shown in the stored theme with the status bar in its
 * colour.
 */
public abstract class ThemeActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        setTheme(getThemeId());
        super.onCreate(savedInstanceState);
        applyWindowStyle();
    }

    /** The style the screen is shown in. */
    protected int getThemeId() {
        return ThemeManager.INSTANCE.getThemeId();
    }

    protected int getThemeColor() {
        return ThemeManager.INSTANCE.getThemeColor();
    }

    protected int getStatusBarColor() {
        return getThemeColor();
    }

    protected int getToolbarColor() {
        return getThemeColor();
    }

    protected boolean isBarTintEnabled() {
        return true;
    }

    protected void applyStatusBarTheme() {
        StatusBarUtils.setColor(this, getStatusBarColor());
    }

    protected void applyWindowStyle() {
        applyStatusBarTheme();
    }
}
