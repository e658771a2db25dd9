package com.caldazo.avengers.helper;

import android.content.Context;

/**
 * Stand-in for the store's purchase check, which is not rebuilt here: the app is not paid for, so
 * the upgrade and ad cards stay. Nothing in the app sets it to paid.
 */
public class StartupPrompt {
    private static boolean paid = false;

    public static boolean isPremium(Context context) {
        return paid;
    }
}
