/*
 * Shows one progress row per CPU core on a card, each with a live frequency and a load percentage.
 * bind builds the rows into one or two columns and registers a listener with CpuInfoManager. The
 * listener's frequency callback updates the rows through the view holder's coroutine scope. The
 * three lists are parallel and indexed by core number, and createItemView fills them in core
 * order. unbind detaches the listener.
 */
package com.caldazo.avengers.presenter

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import base.Presenter
import com.caldazo.avengers.helper.FormatUtils
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.walkr.theme.ThemeProgressbar
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ViewUtils
import kotlinx.coroutines.launch
import model.CardModel
import res.R

class CpuProgressPresenter : Presenter() {
    private val progressBars = ArrayList<ThemeProgressbar>()
    private val cpuPercents = ArrayList<TextView>()
    private val cpuFrequencies = ArrayList<TextView>()

    private val cpuInfoListener = object : CpuInfoManager.CpuInfoListener {
        override fun updateFreq(freqCurs: List<Int>) {
            viewHolder.scope().launch {
                freqCurs.indices
                    .forEach { cpuNum ->
                        // The item views may have been rebuilt while waiting for the max frequency
                        if (cpuNum < progressBars.size) {
                            // Integer division truncates: a current frequency of 1200000 against a
                            // max of 2400000 gives 120000000 / 2400000 = 50.
                            val percent = (freqCurs[cpuNum] * 100) / CpuInfoManager.maxFreq(cpuNum)
                            // Caps the value at 100 when a reported current frequency exceeds the
                            // core's max.
                            val percentInt = percent.coerceAtMost(100).toLong()

                            progressBars[cpuNum].setProgress(percentInt, true)
                            cpuFrequencies[cpuNum].text = FormatHelper.formatFreq(freqCurs[cpuNum].toLong())
                            cpuPercents[cpuNum].text = percentInt.toString()
                        }
                    }
            }
        }

        // Usage updates are ignored; this card only reflects per-core frequency.
        override fun updateUsage(usage: Int) {}
    }

    /**
     * Each new row starts at zero. Its widgets are appended to the three lists, so a row's
     * position in the lists equals the order of its creation.
     */
    @SuppressLint("SetTextI18n")
    private fun createItemView(index: Int): View {
        return ViewUtils.inflate(view.context, R.layout.cpu_progress_item).apply {
            val progressBar = findViewById<ThemeProgressbar>(R.id.cpu_progress)
            val cpuName = findViewById<ThemeTextView>(R.id.cpu_name)
            val cpuFrequency = findViewById<ThemeTextView>(R.id.cpu_frequency)
            val cpuPercent = findViewById<ThemeTextView>(R.id.cpu_percent)

            progressBar.setProgress(0L)
            cpuName.text = "cpu${index + 1}"
            cpuFrequency.text = FormatHelper.formatFreq(0L)
            cpuPercent.text = "0"

            progressBars.add(progressBar)
            cpuPercents.add(cpuPercent)
            cpuFrequencies.add(cpuFrequency)
        }
    }

    override fun bind(model: CardModel) {
        // With one core the card is hidden, and bind returns before any listener is registered.
        if (CpuInfoManager.coreCount() == 1) {
            viewFinder.find(R.id.cpu_progress_card).hide()
            return
        }

        CpuInfoManager.addListener(cpuInfoListener)
        // The lists are cleared so that indices restart at 0 and match core numbers again after a
        // rebind.
        progressBars.clear()
        cpuPercents.clear()
        cpuFrequencies.clear()

        val leftLayout = viewFinder.find(R.id.cpu_container_left).view() as LinearLayout
        leftLayout.removeAllViews()
        val rightLayout = viewFinder.find(R.id.cpu_container_right).view() as LinearLayout
        rightLayout.removeAllViews()
        val layout = viewFinder.find(R.id.cpu_container_divider).view()

        // More than four cores: split the items over two columns
        if (CpuInfoManager.coreCount() > 4) {
            layout.visibility = View.VISIBLE
            rightLayout.visibility = View.VISIBLE
            // Creation alternates left and right, so the lists stay in core order. Six cores put
            // 0, 2 and 4 on the left and 1, 3 and 5 on the right. With five cores, index 5 fails
            // the check below and the right column gets only 1 and 3.
            for (cpuIndex in 0 until CpuInfoManager.coreCount() step 2) {
                leftLayout.addView(createItemView(cpuIndex))
                if (cpuIndex + 1 < CpuInfoManager.coreCount()) {
                    rightLayout.addView(createItemView(cpuIndex + 1))
                }
            }
        } else {
            layout.visibility = View.GONE
            rightLayout.visibility = View.GONE
            for (cpuIndex in 0 until CpuInfoManager.coreCount()) {
                leftLayout.addView(createItemView(cpuIndex))
            }
        }
    }

    /**
     * Unregistering stops frequency callbacks from touching views after the card is unbound.
     */
    override fun unbind() {
        CpuInfoManager.removeListener(cpuInfoListener)
    }
}
