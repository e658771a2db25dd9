/*
 * Keeps the latest battery state and passes it to registered listeners in two ways. start()
 * registers a receiver for the sticky ACTION_BATTERY_CHANGED broadcast, and each intent it
 * receives is parsed into batInfo and sent to onBatteryChanged. The inherited loop calls update(),
 * which hands the same batInfo to onBatterySaved every messageDuration milliseconds on the IO
 * dispatcher. Listeners are held in a copy-on-write list so they can be added or removed while a
 * notification loop is running.
 */
package com.caldazo.boat.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.caldazo.walkr.theme.ThemeManager
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.caldazo.avengers.model.MarvelModel.BatteryInfo

object BatInfoManager : BaseManager() {

    interface BatteryListener {
        fun onBatteryChanged(batteryInfo: BatteryInfo)
        fun onBatterySaved(batteryInfo: BatteryInfo)
    }

    /**
     * Iteration works on a snapshot, so adding or removing a listener inside a callback doesn't
     * throw.
     */
    private var listeners: MutableList<BatteryListener> = CopyOnWriteArrayList()

    var batInfo = BatteryInfo()

    val instance get() = this

    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (Intent.ACTION_BATTERY_CHANGED == action) {
                batInfo = parseBatInfo(intent)
                listeners.forEach {
                    it.onBatteryChanged(batInfo)
                }
            }
        }
    }

    private fun parseBatInfo(intent: Intent): BatteryInfo {
        val batInfo = BatteryInfo()
        batInfo.level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        batInfo.scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
        batInfo.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        batInfo.health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,
                BatteryManager.BATTERY_HEALTH_UNKNOWN)
        batInfo.status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN)
        batInfo.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)
        // the extra is given in tenths of a degree
        batInfo.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10
        // This gives a fraction, not a percentage: level 45 of scale 100 gives 0.45. Because this
        // is float division, a scale of 0 yields NaN or Infinity instead of throwing.
        batInfo.percent = batInfo.level.toFloat() / batInfo.scale
        return batInfo
    }

    private suspend fun saveBatInfo() {
        withContext(Dispatchers.IO) {
            listeners.forEach {
                it.onBatterySaved(batInfo)
            }
        }
    }

    override suspend fun update() {
        saveBatInfo()
    }

    override fun start() {
        super.start()
        // Because the broadcast is sticky, registerReceiver returns the last battery intent right
        // away, or null, so batInfo is filled before the first broadcast arrives.
        ThemeManager.getInstance().getContext().let { context ->
            val valueIntent = context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            valueIntent?.let {
                batInfo = parseBatInfo(it)
            }
        }
    }

    fun addListener(batteryListener: BatteryListener) {
        if (!listeners.contains(batteryListener)) listeners.add(batteryListener)
    }

    fun removeListener(batteryListener: BatteryListener) {
        if (listeners.contains(batteryListener)) listeners.remove(batteryListener)
    }
}
