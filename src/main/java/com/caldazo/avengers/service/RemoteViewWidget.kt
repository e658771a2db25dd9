package com.caldazo.avengers.service

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.helper.PromptHelper
import com.caldazo.walkr.util.PrefHelper
import kotlinx.coroutines.launch

/**
 * A mini or small widget. onEnabled and onDisabled keep its flag (key) in the preferences, so that
 * NotifyHelper refreshes only placed widgets; onUpdate shows RemoteViewHelper's views on each one.
 */
abstract class RemoteViewWidget(private val key: String) : AppWidgetProvider() {
    abstract suspend fun buildViews(context: Context): RemoteViews

    override fun onDisabled(context: Context) = PrefHelper.putBoolean(key, false)

    override fun onEnabled(context: Context) = PrefHelper.putBoolean(key, true)

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, ids: IntArray) {
        MarvelApp.instance.scope.launch {
            PromptHelper.updateWidget(context, buildViews(context), this@RemoteViewWidget.javaClass)
        }
    }
}
