package com.caldazo.walkr.util

import com.caldazo.avengers.BaseApplication

/**
 * The program's preferences (PreferenceStore) as the Kotlin version's code reads and writes them.
 */
object PrefHelper {
    private fun store() = BaseApplication.getInstance().preferenceStore

    fun getBoolean(key: String, def: Boolean): Boolean = store().getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = store().putBoolean(key, value)
}
