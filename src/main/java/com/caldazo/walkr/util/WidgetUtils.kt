package com.caldazo.walkr.util

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.widget.RemoteViews

object WidgetUtils {
    /** Shows the views on each placed widget of the provider class. */
    fun updateWidget(context: Context, views: RemoteViews, provider: Class<*>) {
        val manager = AppWidgetManager.getInstance(context)
        manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, provider)), views)
    }
}
