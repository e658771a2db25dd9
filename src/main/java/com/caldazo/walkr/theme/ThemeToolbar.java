package com.caldazo.walkr.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A toolbar in the theme colour (mode 0) or on the screen's own background (any other mode).
 */
public class ThemeToolbar extends LinearLayout {
    public ThemeToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setToolbarMode(int mode) {
        setBackgroundColor(mode == 0 ? ThemeManager.INSTANCE.getThemeColor() : 0);
    }
}
