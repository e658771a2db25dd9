package com.caldazo.avengers.service

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.helper.RemoteViewHelper
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.util.PrefHelper
import com.caldazo.walkr.util.WidgetUtils
import kotlinx.coroutines.launch

class WidgetRamSmall : AppWidgetProvider() {

    /**
     * Runs when the last instance of this widget is removed; the stored flag records that no small
     * RAM widget remains placed.
     */
    override fun onDisabled(context: Context) = PrefHelper.putBoolean("KEY_WIDGET_RAM_SMALL", false)

    /** Runs when the first instance of this widget is placed. */
    override fun onEnabled(context: Context) = PrefHelper.putBoolean("KEY_WIDGET_RAM_SMALL", true)

    /** Builds one view and pushes it to every instance of this provider class. */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, ids: IntArray) {
        MarvelApp.instance.scope.launch {
            WidgetUtils.updateWidget(context, RemoteViewHelper.buildRemoteRamSmall(context, MemInfoManager.currentUsedRamRate()), WidgetRamSmall::class.java)
        }
    }
}
