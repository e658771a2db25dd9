/*
 * Plots used RAM on a curve view. Bind seeds the curve with one reading, and the memory listener
 * appends a point each time it reports new available RAM. The listener is registered before the
 * coroutine reads the total, so it relies on totalMemory staying 0 until that read.
 */
package com.caldazo.avengers.presenter

import base.BasePresenter
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.avengers.view.MathCurveView
import kotlinx.coroutines.launch
import java.math.BigDecimal
import res.R
import model.CardModel

class GameMemCurvePresenter : BasePresenter() {
    private var totalMemory = 0L
    private lateinit var mathCurveView: MathCurveView

    override fun bind(model: CardModel) {
        mathCurveView = holder.findView(R.id.H1).view() as MathCurveView
        mathCurveView.setShowAxis(false)
        mathCurveView.setBottomRound(true)
        mathCurveView.setShowSecondary(false)
        MemInfoManager.addMemoryListener(memListener)
        // Used memory is total minus available. For example, 8000 total and 3000 available plots
        // 5000 against a maximum of 8000.
        host.scope.launch {
            totalMemory = MemInfoManager.currentTotalRam()
            val available = MemInfoManager.currentAvailRam()
            val used = totalMemory - available
            mathCurveView.setMaxPoint(BigDecimal.valueOf(totalMemory))
            mathCurveView.addPoint(BigDecimal(used))
            mathCurveView.setMaxCounts(40)
        }
    }

    override fun unbind() {
        MemInfoManager.removeMemoryListener(memListener)
    }

    private val memListener = object : MemInfoManager.MemoryListener {
        override fun onAvailRamChanged(availableMemory: Long) {
            // Ignore updates until the total memory is known
            if (totalMemory == 0L) return
            val used = totalMemory - availableMemory
            mathCurveView.addPoint(BigDecimal.valueOf(used))
        }
    }
}
