/*
 * An ImageView that loads an icon resource and tints it in one call; setIconColor simply forwards
 * to setTheme.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon tinted with the theme colour.
 */
public class ThemeButton extends ImageView {
    public ThemeButton(Context context) {
        super(context);
    }

    public ThemeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTheme(int iconRes, int color) {
        setImageResource(iconRes);
        // The single-int setColorFilter tints with SRC_ATOP, so the icon keeps its shape but takes
        // the given colour.
        setColorFilter(color);
    }

    public void setIconColor(int iconRes, int color) {
        setTheme(iconRes, color);
    }
}
