/*
 * Keeps a battery-saver switch and mode string in preferences and notifies registered listeners of
 * changes. Each setter stores the value, then launches a main-thread coroutine that applies the
 * settings on the IO dispatcher before calling listeners, so listeners hear of a change only after
 * it is applied.
 */
package com.caldazo.avengers.manager

import com.caldazo.avengers.helper.BatterySaverHelper
import com.caldazo.boat.manager.BaseManager
import com.caldazo.walkr.util.PrefHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object BatSaveManager : BaseManager() {

    /**
     * Listeners are called in the order they were added, and one added twice is called twice.
     */
    private val listeners = arrayListOf<BatSaveListener>()

    fun addListener(listener: BatSaveListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: BatSaveListener) {
        listeners.remove(listener)
    }

    var saverSwitch = PrefHelper.getBoolean("KEY_SAVER_SWITCH", false)
        set(value) {
            field = value
            PrefHelper.putBoolean("KEY_SAVER_SWITCH", value)
            scope.launch(Dispatchers.Main) {
                updateSaveMode()
                // Reads saverSwitch when the coroutine runs, not the value given to this setter.
                listeners.forEach { listener -> listener.onSwitchChanged(saverSwitch) }
            }
        }
    var saverMode = PrefHelper.getString("KEY_SAVER_MODE", "SAVER_MODE_LONG_LIFE")
        set(value) {
            field = value
            PrefHelper.putString("KEY_SAVER_MODE", value)
            scope.launch(Dispatchers.Main) {
                updateSaveMode()
                listeners.forEach { listener -> listener.onModeChanged(value) }
            }
        }

    // Applies the current saver settings off the main thread.
    private suspend fun updateSaveMode() {
        withContext(Dispatchers.IO) {
            BatterySaverHelper.applySaveMode()
        }
    }

    /**
     * Calls listeners on the caller's thread without reapplying the settings.
     */
    fun notifyRefresh() {
        listeners.forEach { listener -> listener.onRefresh() }
    }

    /**
     * Reapplies the unchanged settings before signalling onOptChanged.
     */
    fun updateOpt() {
        scope.launch(Dispatchers.Main) {
            updateSaveMode()
            listeners.forEach { listener -> listener.onOptChanged() }
        }
    }

    /**
     * Only onRefresh must be implemented; the other callbacks default to doing nothing.
     */
    interface BatSaveListener {
        fun onSwitchChanged(on: Boolean) {}
        fun onRefresh()
        fun onModeChanged(mode: String) {}
        fun onOptChanged() {}
    }
}
