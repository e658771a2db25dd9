/*
 * Keeps a battery summary card in step with live battery data. bind draws once from
 * BatInfoManager's current snapshot and registers three listeners, and unbind removes the same
 * three, so the two must stay paired. A battery change redraws at once, while any BatSaveManager
 * event schedules a redraw two seconds later from a fresh snapshot. A power-state change only
 * swaps the temperature icon. All drawing goes through updateBatteryInfo, which sizes the fill
 * bar, picks its corners and fills in the time, state, percentage and temperature texts.
 */
package com.caldazo.avengers.presenter

import android.view.View
import android.widget.LinearLayout
import base.BasePresenter
import battery.BatInfo
import com.caldazo.avengers.helper.FormatUtils
import com.caldazo.avengers.helper.HealthHelper
import com.caldazo.avengers.manager.BatSaveManager
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.boat.manager.PowerStateHelper
import com.caldazo.walkr.theme.ThemeCardLayout
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectColorView
import kotlinx.coroutines.launch
import model.CardModel
import res.R

class BatInfoSummaryPresenter : BasePresenter(), PowerStateHelper.PowerStateListener {
    override fun onPowerStateChanged(isPowerSaving: Boolean) {
        rootView.findViewById<ThemeIcon>(R.id.summary_temp_icon).setImageResId(FormatHelper.getIconRes())
    }

    private val batInfoListener = object : BatInfoManager.BatteryListener {
        override fun onBatteryChanged(batInfo: BatInfo) {
            updateBatteryInfo(batInfo)
        }

        override fun onBatterySaved(batInfo: BatInfo) {}
    }

    private val saveListener = object : BatSaveManager.BatSaveListener {
        // Each save-setting event waits 2000 ms and then rereads BatInfoManager.getBatInfo()
        // rather than using any data from the event. Several events in quick succession each post
        // their own redraw.
        private fun scheduleUpdate() {
            rootView.postDelayed({
                updateBatteryInfo(BatInfoManager.getBatInfo())
            }, 2000L)
        }

        override fun onSwitchChanged(enabled: Boolean) = scheduleUpdate()
        override fun onRefresh() = scheduleUpdate()
        override fun onModeChanged(mode: String) = scheduleUpdate()
        override fun onOptChanged() = scheduleUpdate()
    }

    private fun updateBatteryInfo(batInfo: BatInfo) {
        val capWidth = context.resources.getDimensionPixelSize(R.dimen.battery_radius)
        val cardWidth = rootView.findViewById<ThemeCardLayout>(R.id.battery_card).width
        // The fill weight has a floor equal to the cap radius as a share of the card width, so a
        // low level still leaves room for the rounded end; a 24 px radius on a 480 px card gives
        // 0.05. Before layout the width is 0, and 0.15 is used instead.
        val minBatteryWeight = if (cardWidth > 0) capWidth.toFloat() / cardWidth else 0.15f
        val level = (batInfo.getLevelRatio() * 100).toInt()
        val batteryLevelView = rootView.findViewById<ThemeRectColorView>(R.id.battery_level)
        val batteryParams = batteryLevelView.layoutParams as LinearLayout.LayoutParams
        val actualWeight = batInfo.getLevelRatio().coerceAtLeast(minBatteryWeight)
        batteryParams.weight = actualWeight
        batteryLevelView.layoutParams = batteryParams
        val emptyView = rootView.findViewById<View>(R.id.battery_empty)
        val emptyParams = emptyView.layoutParams as LinearLayout.LayoutParams
        // The empty part takes the remainder so the two weights always sum to 1. When the floor
        // raises the fill weight, the empty part shrinks by the same amount.
        emptyParams.weight = 1 - actualWeight
        emptyView.layoutParams = emptyParams
        // At 75 percent or more all four corners are rounded. Below that only two corners get the
        // radius and the other two are square.
        if (level >= 75) {
            batteryLevelView.setCornerRadius(capWidth, capWidth, capWidth, capWidth)
        } else {
            batteryLevelView.setCornerRadius(capWidth, 0, 0, capWidth)
        }
        // Status values 1, 2 and 4 take the charging branch and show the charge time. Any other
        // status shows a usage estimate, computed in a coroutine from the total memory that
        // MemInfoManager reads.
        if (batInfo.status == 1 || batInfo.status == 2 || batInfo.status == 4) {
            viewHelper.find(R.id.battery_time).setText(FormatHelper.formatTime(HealthHelper.getChargeTime()))
            viewHelper.find(R.id.battery_state).setTextRes(R.string.battery_is_charging)
        } else {
            val time = viewHelper.find(R.id.battery_time)
            context.scope.launch {
                val totalMem = MemInfoManager.readMemory().toFloat()
                time.setText(FormatHelper.formatTime(HealthHelper.getUseTime(totalMem)))
            }
            viewHelper.find(R.id.battery_state).setTextRes(R.string.battery_is_running)
        }

        viewHelper.find(R.id.battery_percent).setText(level.toString())
        viewHelper.find(R.id.battery_temp).setText(FormatHelper.formatTemperature(batInfo.temperature))
        rootView.findViewById<ThemeIcon>(R.id.summary_temp_icon).setImageResId(FormatHelper.getIconRes())
    }

    override fun bind(model: CardModel) {
        val mgr = BatInfoManager
        updateBatteryInfo(mgr.getBatInfo())
        PowerStateHelper.register(this)
        mgr.addListener(batInfoListener)
        BatSaveManager.addListener(saveListener)
    }

    override fun unbind() {
        PowerStateHelper.unregister(this)
        BatInfoManager.removeListener(batInfoListener)
        BatSaveManager.removeListener(saveListener)
    }
}
