/*
 * Builds market: URIs from a package name or the developer name and hands them to whichever app
 * handles them; openAppPage, openApp and openDeveloperPage end in the same two URIs.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens store pages with an ACTION_VIEW intent for the market URL.
 */
public class MarketUtils {
    private static final String DEVELOPER = "Caldazo";

    public static void openMarket(Context context, String packageName) {
        open(context, "market://details?id=" + packageName);
    }

    public static void openAppPage(Context context, String packageName) {
        openMarket(context, packageName);
    }

    public static void openApp(Context context, String packageName) {
        openMarket(context, packageName);
    }

    public static void openDeveloperApps(Context context) {
        open(context, "market://search?q=pub:" + DEVELOPER);
    }

    public static void openDeveloperPage(Context context) {
        openDeveloperApps(context);
    }

    private static void open(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // This flag is needed when the context is not an activity, such as an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
