/*
 * Switches the locale of an existing Resources object in place.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUtils {
    /** Shows the context's resources in the given locale. */
    public static void applyLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // This changes the resources' own configuration object, so strings loaded after this call
        // come in the new locale.
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
