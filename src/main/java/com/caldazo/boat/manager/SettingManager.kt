package com.caldazo.boat.manager

import com.caldazo.avengers.BaseApplication

object SettingManager {
    /** The temperature unit the settings store; Celsius unless Fahrenheit was picked. */
    fun isCelsius(): Boolean = BaseApplication.getInstance().preferenceStore.getBoolean("KEY_TEMP_CELSIUS", true)
}
