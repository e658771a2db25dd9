package com.caldazo.walkr.util;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(float dp, Context context) {
        return ViewUtils.dpToPx(dp, context);
    }
}
