/*
 * Fills a monitor card with CPU usage, memory usage, battery level and battery temperature. When
 * bound, it reads each manager once inside a coroutine, then keeps the values current through
 * three listener callbacks. The listeners are held as fields so that unbind can remove the same
 * instances that bind registered.
 */
package com.caldazo.boat.presenter

import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.theme.ThemeTextView
import kotlinx.coroutines.launch
import res.R
import helper.AppHelper
import util.ValueFormatter
import util.ViewStyler
import battery.BatteryInfo
import card.CardModel

class MonitorPresenter : BasePresenter() {

    private val cpuListener = object : CpuInfoManager.CpuInfoListener {
        override fun onCpuUsageChanged(usage: Int) {
            // CPU usage goes to the card's main value text, while memory and battery values go to
            // their own text views.
            setValueText(ValueFormatter.format(usage))
        }

        override fun onFreqCursChanged(freqCurs: MutableList<Int>) {}
    }

    private val memListener = object : MemInfoManager.MemoryListener {
        override fun onMemoryChanged(availRam: Long) {
            // The update runs in a coroutine on the app scope, and the passed availRam is ignored
            // because the usage is read again from the manager.
            AppHelper.getScope().launch {
                view.findViewById<ThemeTextView>(R.id.mem_usage)
                    .text = MemInfoManager.getMemUsage().toInt().toString()
            }
        }
    }
    private val batListener = object : BatInfoManager.BatteryListener {
        // Reads the manager's current battery info rather than the passed one
        override fun onBatteryChanged(batInfo: BatteryInfo) {
            view.findViewById<ThemeTextView>(R.id.bat_level).text =
                BatInfoManager.getBatInfo().level.toString()
            view.findViewById<ThemeTextView>(R.id.bat_temperature).text =
                ValueFormatter.format(BatInfoManager.getBatInfo().temperature)
        }

        override fun onBatterySaved(batInfo: BatteryInfo) {}
    }

    override fun bind(model: CardModel) {
        super.bind(model)

        // The initial values are read once here, so the card shows data before any listener fires.
        AppHelper.getScope().launch {
            setValueText(ValueFormatter.format(CpuInfoManager.getCpuUsage().toInt()))
            view.findViewById<ThemeTextView>(R.id.mem_usage)
                .text = MemInfoManager.getMemUsage().toInt().toString()
            view.findViewById<ThemeTextView>(R.id.bat_level)
                .text = BatInfoManager.getBatInfo().level.toString()
            view.findViewById<ThemeTextView>(R.id.bat_temperature)
                .text = ValueFormatter.format(BatInfoManager.getBatInfo().temperature)
        }

        // The card background is sized to the display's width and height, taken from the host
        // context.
        ViewStyler.setCardBackground(
            view,
            AppHelper.getWidth(AppHelper.display, host.context),
            AppHelper.getHeight(AppHelper.display, host.context)
        )
        // Each listener set in bind has a matching removal in unbind.
        CpuInfoManager.addListener(cpuListener)
        MemInfoManager.addListener(memListener)
        BatInfoManager.addListener(batListener)
    }

    override fun unbind() {
        CpuInfoManager.removeListener(cpuListener)
        MemInfoManager.removeListener(memListener)
        BatInfoManager.removeListener(batListener)
    }
}
