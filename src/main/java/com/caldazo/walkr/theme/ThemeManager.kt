package com.caldazo.walkr.theme

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import com.caldazo.avengers.BaseApplication
import com.caldazo.avengers.helper.ThemeHelper
import com.caldazo.avengers.manager.ColorManager
import com.caldazo.res.R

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

    fun getThemeColor(): Int = ColorManager.getThemeColor() ?: BaseApplication.getInstance().preferenceStore
        .getInt("KEY_THEME_COLOR", ThemeHelper.getPrimaryColor(BaseApplication.getInstance()))

    /** The style of the stored theme, the one ThemeHelper applies. */
    val themeId: Int
        get() = when (ThemeHelper.getThemeName()) {
            "MARVEL_THEME_CAPTAIN" -> R.style.Marvel_Theme_Captain
            "MARVEL_THEME_NATALIA" -> R.style.Marvel_Theme_Natalia
            "MARVEL_THEME_THOR" -> R.style.Marvel_Theme_Thor
            "MARVEL_THEME_STARK" -> R.style.Marvel_Theme_Stark
            else -> R.style.Marvel_Theme_Hulk
        }

    fun isDarkMode(): Boolean {
        val uiMode = BaseApplication.getInstance().resources.configuration.uiMode
        return uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    fun isNightMode() = isDarkMode()

    fun getAccentColor(): Int = getThemeColor()

    /** The walkr colours: text light on a dark theme, dark on a light one. */
    class Theme(private val dark: Boolean) {
        fun getTextColor(): Int = if (dark) Color.WHITE else Color.DKGRAY
    }

    fun getTheme() = Theme(isDarkMode())

    interface ThemeListener {
        fun onThemeModeChanged(enabled: Boolean)
        fun onThemeChanged(theme: String)
    }
}
