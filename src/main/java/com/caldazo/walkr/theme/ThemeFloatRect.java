/*
 * Builds the rounded, theme-coloured background once at construction and makes the view clickable
 * so it takes taps.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A rounded button face in the theme colour.
 */
public class ThemeFloatRect extends FrameLayout {
    public ThemeFloatRect(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable face = new GradientDrawable();
        face.setColor(ThemeManager.INSTANCE.getThemeColor());
        // This is 8 dp in pixels: at density 3 the corners get a 24 px radius.
        face.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        setBackground(face);
        setClickable(true);
    }
}
