/*
 * Adds nothing to TextView; it takes the same XML attributes and behaves the same.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of the walkr screens.
 */
public class ThemeTextView extends TextView {
    public ThemeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
