package com.caldazo.avengers.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.caldazo.avengers.activity.OneBoostActivity;
import com.caldazo.avengers.activity.PermissionActivity;

/**
 * The one-tap boost: OneBoostActivity, centred when started from the app (a launcher gives it the
 * source bounds). Finding the background apps needs usage access.
 */
public class BoostUtils {
    public static void startBoost(Activity activity) {
        activity.startActivity(new Intent(activity, OneBoostActivity.class));
    }

    public static boolean hasPermission(Context context) {
        return AppUtils.hasUsageStatsPermission(context);
    }

    public static void requestPermission(Context context) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("permission_name", Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
