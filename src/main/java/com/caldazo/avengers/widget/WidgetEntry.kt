/*
 * Handles a second home-screen widget the same way as the combined one, but with a narrower set of
 * actions. Updates and option changes redraw each id through WidgetActions.updateEntry, and only
 * six click actions are routed.
 */
package com.caldazo.avengers.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import widgets.WidgetActions

class WidgetEntry : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach {
            WidgetActions.updateEntry(context, it)
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        WidgetActions.updateEntry(context, appWidgetId)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base call dispatches the standard widget broadcasts first; time, storage, sensor,
        // apps and floating clicks are not matched here, so those broadcasts do nothing.
        super.onReceive(context, intent)
        when (intent.action) {
            "click_wifi" -> WidgetActions.clickWifi(context)
            "click_net" -> WidgetActions.clickNet(context)
            "click_bluetooth" -> WidgetActions.clickBluetooth(context)
            "click_gps" -> WidgetActions.clickGps(context)
            "click_battery" -> WidgetActions.clickBattery(context)
            "click_setting" -> WidgetActions.clickSetting(context)
        }
    }

    override fun onEnabled(context: Context) {

    }

    override fun onDisabled(context: Context) {

    }
}
