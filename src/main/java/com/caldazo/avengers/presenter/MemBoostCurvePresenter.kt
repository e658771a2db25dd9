/*
 * Shows RAM usage as a percentage label and as a curve, computing used memory as total minus
 * available both on bind and on each listener callback. Bind fixes the view visibility and
 * registers the listener. A coroutine then reads the total, fills the curve from the stored
 * history or from one current point, and writes the first percentage. Callbacks that come before
 * the total is read are dropped.
 */
package com.caldazo.avengers.presenter

import android.view.View
import base.BasePresenter
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.math.MathCurveView
import kotlinx.coroutines.launch
import java.math.BigDecimal
import res.R
import model.CardModel

class MemBoostCurvePresenter : BasePresenter() {
    private var totalMemory = 0L
    private lateinit var curveView: MathCurveView

    override fun bind(model: CardModel) {
        curveView = holder.findView(R.id.H1).view() as MathCurveView
        curveView.setShowAxis(false)
        curveView.setTopRound(true)
        curveView.setBottomRound(true)
        curveView.setShowSecondary(false)
        holder.select(R.id.i).visibility(View.GONE)
        holder.select(R.id.g3).visibility(View.GONE)
        holder.select(R.id.e3).visibility(View.VISIBLE)
        holder.select(R.id.d3).textRes(R.string.p0)
        holder.select(R.id.m1).visibility(View.VISIBLE)
        MemInfoManager.registerListener(memListener)
        host.scope.launch {
            totalMemory = MemInfoManager.getTotalMemory()
            val available = MemInfoManager.getAvailableMemory()
            val used = totalMemory - available
            // The division is done in float before scaling, so 3000 used of 4000 gives 0.75 * 100
            // = 75; integer division would give 0.
            val memoryScale = (used * 1.0f / totalMemory * 100).toInt()
            holder.findView(R.id.j).text(memoryScale.toString())
            curveView.setMaxCounts(40)
            curveView.setMaxPoint(BigDecimal.valueOf(totalMemory))
            val history = MemInfoManager.getMemoryHistory()
            if (history.isNotEmpty()) {
                // History holds available memory; the curve shows used memory
                val pts = ArrayList<BigDecimal>()
                for (h in history) {
                    // Each stored value is subtracted from the total, so 6000 available of 8000
                    // plots as 2000.
                    val usedH = totalMemory - h
                    pts.add(BigDecimal(usedH))
                }
                curveView.setPrimaryPoints(pts)
            } else {
                // With no history, the curve starts from the single reading taken above.
                curveView.addPoint(BigDecimal(used))
            }
        }
    }

    override fun unbind() {
        MemInfoManager.unregisterListener(memListener)
    }

    private val memListener = object : MemInfoManager.MemoryListener {
        override fun onMemoryChanged(availableMemory: Long) {
            // Ignore updates until the total memory is known
            if (totalMemory == 0L) return
            val used = totalMemory - availableMemory
            val percent = (used * 1.0f / totalMemory * 100).toInt()
            holder.findView(R.id.j).text(percent.toString())
            curveView.addPoint(BigDecimal.valueOf(used))
        }
    }
}
