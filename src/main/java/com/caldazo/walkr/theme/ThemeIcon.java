/*
 * Keeps the drawable's resource id next to the image, so callers can read back which icon is
 * shown, and recolours the icon by a numeric mode.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon tinted by its colour mode: 2 in the theme colour, 5 muted grey, any other untinted.
 */
public class ThemeIcon extends ImageView {
    private int imageResId;

    public ThemeIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:src from the XML attributes; this is 0 when the layout gives none.
        imageResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
    }

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int resId) {
        imageResId = resId;
        setImageResource(resId);
    }

    /**
     * The theme colour is read at this call, so a later colour change needs another call.
     */
    public void setColorMode(int mode) {
        if (mode == 2) {
            setColorFilter(ThemeManager.INSTANCE.getThemeColor());
        } else if (mode == 5) {
            setColorFilter(Color.LTGRAY);
        } else {
            clearColorFilter();
        }
    }
}
