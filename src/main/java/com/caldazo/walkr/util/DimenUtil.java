package com.caldazo.walkr.util;

import android.content.Context;

public class DimenUtil {
    /** Dips to whole pixels, as ViewUtils.dpToPx. */
    public static int dp(float dp, Context context) {
        return ViewUtils.dpToPx(dp, context);
    }
}
