package com.caldazo.walkr.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import com.caldazo.walkr.theme.ThemeManager

object UiUtil {
    /** The walkr colours by mode, as ThemeIcon tints: 0 the card, 2 the theme colour, 5 muted grey. */
    fun color(mode: Int): Int = when (mode) {
        0 -> if (ThemeManager.isDark()) Color.DKGRAY else Color.WHITE
        2 -> ThemeManager.getThemeColor()
        else -> Color.GRAY
    }

    /** A font from the app's assets. */
    fun typeface(context: Context, path: String): Typeface = Typeface.createFromAsset(context.assets, path)
}
