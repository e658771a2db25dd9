/*
 * Starts another installed app from its package name, using the launch intent the package manager
 * gives for it.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.content.Intent;

public class PackageUtil {
    /** Starts the app's launcher screen. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
