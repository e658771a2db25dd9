/*
 * Paints a TextView on an oval background of two colours chosen by press state; until setTheme is
 * called, the view keeps whatever background it otherwise has.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A round button in the theme colour, darker while pressed.
 */
public class FloatCircleButton extends TextView {
    public FloatCircleButton(Context context) {
        super(context);
    }

    public FloatCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTheme(int themeColor, int pressedColor) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, oval(pressedColor));
        // An empty state set matches every state, and StateListDrawable takes the first match, so
        // this default must come after the pressed entry.
        background.addState(new int[0], oval(themeColor));
        setBackground(background);
    }

    private static ShapeDrawable oval(int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
