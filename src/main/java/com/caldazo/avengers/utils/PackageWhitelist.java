/*
 * Holds package names in one static hash set, so a check is an exact-name contains lookup and
 * order doesn't matter.
 */
package com.caldazo.avengers.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Packages a boost never stops: the system's own.
 */
public class PackageWhitelist {
    public static final Set<String> packages = new HashSet<>(Arrays.asList(
            "android", "com.android.systemui", "com.android.phone", "com.android.settings",
            "com.android.inputmethod.latin", "com.google.android.gms", "com.android.vending"));
}
