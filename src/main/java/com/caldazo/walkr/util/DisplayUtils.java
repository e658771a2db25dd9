/*
 * Converts dips to pixels through ViewUtils and renders drawables into new bitmaps.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class DisplayUtils {
    public static int dpToPx(float dp, Context context) {
        return ViewUtils.dpToPx(dp, context);
    }

    /** The drawable drawn at its own size on a bitmap. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1, so
        // such a drawable gets a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds are set to the bitmap's size so that draw fills all of it.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
