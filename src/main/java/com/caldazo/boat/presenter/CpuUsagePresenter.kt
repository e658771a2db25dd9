/*
 * Shows CPU usage on a card, like the temperature card but with the icons swapped. bind() shows
 * the usage icon and curve, sets an initial value from a coroutine, lays out the curve and
 * subscribes to CpuInfoManager. Unlike the temperature card, it ignores onValueChanged and reacts
 * to frequency updates instead. Each one triggers a fresh usage read on ChartHelper's scope that
 * updates the text and the curve.
 */
package com.caldazo.boat.presenter

import android.view.View
import card.CardModel
import chart.ChartHelper
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import java.math.BigDecimal
import kotlinx.coroutines.launch
import res.R
import util.CurveLayout

class CpuUsagePresenter : BasePresenter() {

    override fun bind(cardModel: CardModel) {
        super.bind(cardModel)
        view.findViewById<ThemeIcon>(R.id.icon_usage).visibility = View.VISIBLE
        view.findViewById<ThemeIcon>(R.id.icon_temp).visibility = View.GONE
        view.findViewById<MathCurveView>(R.id.math_curve).visibility = View.VISIBLE
        view.findViewById<MathCurveView>(R.id.math_curve).maxPoint = BigDecimal(100)

        ChartHelper.scope().launch {
            setValue(CpuInfoManager.getUsage().toString())
        }

        CurveLayout.layoutUsage(view, ChartHelper.widthOf(ChartHelper.dimension(), holder.getContext()),
                ChartHelper.heightOf(ChartHelper.dimension(), holder.getContext()))

        CpuInfoManager.addListener(cpuListener)
    }

    override fun unbind() {
        CpuInfoManager.removeListener(cpuListener)
    }

    private val cpuListener = object : CpuInfoManager.CpuInfoListener {
        override fun onValueChanged(value: Int) {}

        override fun onFreqCursChanged(freqCurs: MutableList<Int>) {
            // The frequency list itself is unused: it only triggers a new getUsage() read, which
            // runs inside a coroutine.
            ChartHelper.scope().launch {
                CpuInfoManager.getUsage().let {
                    setValue(it.toString())
                    view.findViewById<MathCurveView>(R.id.math_curve).addPoint(BigDecimal(it))
                }
            }
        }
    }
}
