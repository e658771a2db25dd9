/*
 * Passes the offset to the view's setTranslationX, in pixels.
 */
package com.caldazo.walkr.util;

import android.view.View;

public class TranslationHelper {
    public static void setTranslationX(View view, float x) {
        view.setTranslationX(x);
    }
}
