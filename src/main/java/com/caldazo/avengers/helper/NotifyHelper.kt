/*
 * Refreshes the app's home-screen widgets with current CPU temperature, RAM usage and battery
 * readings, at most once every 30 seconds. A call to updateWidgetIfNeed checks the time since the
 * last accepted refresh, records the new time, then launches a coroutine on the main dispatcher in
 * the app-wide scope. For each widget whose preference flag is on, the coroutine builds a
 * RemoteViews through RemoteViewHelper and pushes it with WidgetUtils.updateWidget. The only state
 * shared between calls is the last-refresh timestamp.
 */
package com.caldazo.avengers.helper

import android.content.Context
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.service.WidgetBat
import com.caldazo.avengers.service.WidgetBatMini
import com.caldazo.avengers.service.WidgetBatSmall
import com.caldazo.avengers.service.WidgetCpu
import com.caldazo.avengers.service.WidgetCpuMini
import com.caldazo.avengers.service.WidgetCpuSmall
import com.caldazo.avengers.service.WidgetMarvel
import com.caldazo.avengers.service.WidgetRam
import com.caldazo.avengers.service.WidgetRamMini
import com.caldazo.avengers.service.WidgetRamSmall
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.util.PrefHelper
import com.caldazo.walkr.util.WidgetUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object NotifyHelper {

    /**
     * Milliseconds since the epoch of the last refresh that passed the throttle; starting at 0
     * lets the first call through, since the current time is far above 30000.
     */
    private var lastUpdateTime = 0L

    @JvmStatic
    fun updateWidgetIfNeed(context: Context) {
        val current = System.currentTimeMillis()
        // Throttle widget refreshes to at most once every 30 seconds
        if (current - lastUpdateTime < 30000L) {
            return
        }
        // Stored before the coroutine starts, so calls that arrive while it is still running are
        // throttled, and the stamp is set even when no widget flag is on.
        lastUpdateTime = current
        // The caller returns at once; readings are taken when the coroutine runs, not when the
        // method was called.
        MarvelApp.instance.scope.launch(Dispatchers.Main) {

            // Every flag defaults to false, so a widget whose key was never stored is skipped, and
            // each enabled block reads its sensor values afresh.
            if (PrefHelper.getBoolean("KEY_WIDGET_MARVEL", false)) {
                // This is the only widget that combines all three readings in one view.
                val views = RemoteViewHelper.buildRemoteMarvel(context, CpuInfoManager.cpuTemp(), MemInfoManager.ramPercent(), BatInfoManager.batInfo.percent)
                WidgetUtils.updateWidget(context, views, WidgetMarvel::class.java)
            }
            if (PrefHelper.getBoolean("KEY_WIDGET_CPU", false)) {
                val views = RemoteViewHelper.buildRemoteCpu(context, CpuInfoManager.cpuTemp())
                WidgetUtils.updateWidget(context, views, WidgetCpu::class.java)
            }
            if (PrefHelper.getBoolean("KEY_WIDGET_RAM", false)) {
                val views = RemoteViewHelper.buildRemoteRam(context, MemInfoManager.ramPercent(), MemInfoManager.currentTotalRam())
                WidgetUtils.updateWidget(context, views, WidgetRam::class.java)
            }
            if (PrefHelper.getBoolean("KEY_WIDGET_BAT", false)) {
                // Battery builders receive no reading argument, unlike the CPU and RAM builders.
                val views = RemoteViewHelper.buildRemoteBat(context)
                WidgetUtils.updateWidget(context, views, WidgetBat::class.java)
            }
            if (PrefHelper.getBoolean("KEY_WIDGET_CPU_SMALL", false)) {
                val views = RemoteViewHelper.buildRemoteCpuSmall(context, CpuInfoManager.cpuTemp())
                WidgetUtils.updateWidget(context, views, WidgetCpuSmall::class.java)
            }
            if (PrefHelper.getBoolean("KEY_WIDGET_RAM_SMALL", false)) {
                val views = RemoteViewHelper.buildRemoteRamSmall(context, MemInfoManager.ramPercent())
                WidgetUtils.updateWidget(context, views, WidgetRamSmall::class.java)
            }
            if (PrefHelper.getBoolean("KEY_WIDGET_BAT_SMALL", false)) {
                val views = RemoteViewHelper.buildRemoteBatSmall(context)
                WidgetUtils.updateWidget(context, views, WidgetBatSmall::class.java)
            }
            if (PrefHelper.getBoolean("KEY_WIDGET_CPU_MINI", false)) {
                val views = RemoteViewHelper.buildRemoteCpuMini(context, CpuInfoManager.cpuTemp())
                WidgetUtils.updateWidget(context, views, WidgetCpuMini::class.java)
            }
            if (PrefHelper.getBoolean("KEY_WIDGET_RAM_MINI", false)) {
                val views = RemoteViewHelper.buildRemoteRamMini(context, MemInfoManager.ramPercent())
                WidgetUtils.updateWidget(context, views, WidgetRamMini::class.java)
            }
            if (PrefHelper.getBoolean("KEY_WIDGET_BAT_MINI", false)) {
                val views = RemoteViewHelper.buildRemoteBatMini(context)
                WidgetUtils.updateWidget(context, views, WidgetBatMini::class.java)
            }

        }
    }
}
