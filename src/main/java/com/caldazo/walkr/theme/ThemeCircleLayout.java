/*
 * Gives the frame an oval background with a fixed translucent fill, set once when built; the oval
 * fills the bounds, so only a square frame draws a true circle.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A round frame for a style icon.
 */
public class ThemeCircleLayout extends FrameLayout {
    public ThemeCircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(0x11000000);
        setBackground(circle);
    }
}
