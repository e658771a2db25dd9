package com.caldazo.walkr.presenter

import androidx.lifecycle.ViewModelProvider

/** An activity that makes its fragments' view models with its own factory. */
interface PVmOwner {
    fun getFactory(): ViewModelProvider.Factory
}
