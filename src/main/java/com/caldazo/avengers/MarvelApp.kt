package com.caldazo.avengers

/**
 * BaseApplication under the name that the Kotlin version's code calls it by.
 */
object MarvelApp {
    /** Set by BaseApplication.attachBaseContext. */
    lateinit var instance: BaseApplication

    val app: BaseApplication get() = instance

    fun context(): BaseApplication = instance
}
