/*
 * Receives broadcasts for one home-screen widget. Every update or options change redraws each
 * given widget id through WidgetActions.updateCombine. Broadcasts carrying one of eleven click
 * action strings go to the matching WidgetActions handler. The enable and disable callbacks do
 * nothing.
 */
package com.caldazo.avengers.widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import widgets.WidgetActions

class WidgetCombine : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        appWidgetIds.forEach {
            WidgetActions.updateCombine(context, it)
        }
    }

    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        WidgetActions.updateCombine(context, appWidgetId)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Calling super first lets the base provider dispatch the platform's own widget broadcasts
        // to onUpdate and the other callbacks; the when below ignores any action it does not list.
        super.onReceive(context, intent)
        when (intent.action) {
            "click_wifi" -> WidgetActions.clickWifi(context)
            "click_net" -> WidgetActions.clickNet(context)
            "click_bluetooth" -> WidgetActions.clickBluetooth(context)
            "click_gps" -> WidgetActions.clickGps(context)
            "click_battery" -> WidgetActions.clickBattery(context)
            "click_setting" -> WidgetActions.clickSetting(context)
            "click_time" -> WidgetActions.clickTime(context)
            "click_storage" -> WidgetActions.clickStorage(context)
            "click_sensor" -> WidgetActions.clickSensor(context)
            "click_apps" -> WidgetActions.clickApps(context)
            "click_floating" -> WidgetActions.clickFloating(context)
        }
    }

    override fun onEnabled(context: Context) {

    }

    override fun onDisabled(context: Context) {

    }
}
