/*
 * Collects small view helpers: density conversion, inflation, permission and window checks, and
 * toasts with custom views; DimenUtil, DisplayUtils and ViewInflater hand their calls here.
 */
package com.caldazo.walkr.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

public class ViewUtils {
    public static int dpToPx(float dp, Context context) {
        // Rounds to the nearest pixel: 5 dp at density 1.5 is 7.5, so 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static View inflate(Context context, int layoutId) {
        // With no parent, the layout_ attributes on the layout's root are dropped.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** Inflated with the parent's layout params, not attached to it. */
    public static View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    public static boolean hasPermission(String permission, Context context) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static int getStatusBarHeight(Context context) {
        // Reads the system's own status bar dimension; the result is 0 where the platform defines
        // none.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isFullScreen(Activity activity) {
        // True only while the window has FLAG_FULLSCREEN, as StatusBarUtils.applyFullScreen sets
        // it.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static void showToast(Context context, View view, int duration) {
        // The toast is built around the caller's view, so no default text layout is used.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        toast.show();
    }
}
