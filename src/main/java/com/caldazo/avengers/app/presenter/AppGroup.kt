package com.caldazo.avengers.app.presenter

import android.content.pm.ApplicationInfo

/** The apps that share an installer or a signature; index is the group's rank, largest first. */
class AppGroup(val name: String, val apps: List<ApplicationInfo>, val total: Int, index: Int) {
    var index = index
        @JvmName("changeIndex") set

    fun setIndex(value: Int) {
        index = value
    }
}
