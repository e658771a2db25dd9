package com.caldazo.walkr.theme

import android.content.Context
import android.content.res.Configuration
import com.caldazo.avengers.BaseApplication
import com.caldazo.avengers.helper.ThemeHelper
import com.caldazo.avengers.manager.ColorManager

/**
 * The walkr screens' theme: the colour picked on the colour sheet (in this run, else the one
 * ThemeConfig stored), else the app's primary colour
 * for the stored theme; dark when the device is in night mode.
 */
object ThemeManager {
    fun getInstance() = this

    @get:JvmName("instance")
    val instance get() = this

    fun getContext(): Context = BaseApplication.getInstance()

    fun isDark() = isDarkMode()

    fun getThemeColor(): Int = ColorManager.getThemeColor() ?: BaseApplication.getInstance().dbHelper
        .getInt2("KEY_THEME_COLOR", ThemeHelper.getPrimaryColor(BaseApplication.getInstance()))

    fun isDarkMode(): Boolean {
        val uiMode = BaseApplication.getInstance().resources.configuration.uiMode
        return uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    fun isNightMode() = isDarkMode()
}
