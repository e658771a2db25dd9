/*
 * Shows CPU temperature on a card. bind() switches the card to the temperature icon and curve,
 * sets an initial formatted value from a coroutine, lays out the curve for the card's size and
 * subscribes to CpuInfoManager. Each onValueChanged then updates the text and adds a point to the
 * curve, while frequency updates are ignored. unbind() unsubscribes.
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
import util.TempFormatter

class CpuTempPresenter : BasePresenter() {

    override fun bind(cardModel: CardModel) {
        super.bind(cardModel)
        view.findViewById<ThemeIcon>(R.id.icon_usage).visibility = View.GONE
        view.findViewById<ThemeIcon>(R.id.icon_temp).visibility = View.VISIBLE
        view.findViewById<MathCurveView>(R.id.math_curve).visibility = View.VISIBLE
        view.findViewById<MathCurveView>(R.id.math_curve).maxPoint = BigDecimal(100)

        ChartHelper.scope().launch {
            setValue(TempFormatter.format(CpuInfoManager.getTemperature()))
        }

        CurveLayout.layoutTemp(view, ChartHelper.widthOf(ChartHelper.dimension(), holder.getContext()),
                ChartHelper.heightOf(ChartHelper.dimension(), holder.getContext()))

        CpuInfoManager.addListener(cpuListener)
    }

    override fun unbind() {
        CpuInfoManager.removeListener(cpuListener)
    }

    /**
     * There is one listener instance per presenter, so removeListener in unbind() matches the one
     * added in bind().
     */
    private val cpuListener = object : CpuInfoManager.CpuInfoListener {
        override fun onValueChanged(value: Int) {
            setValue(TempFormatter.format(value))
            view.findViewById<MathCurveView>(R.id.math_curve).addPoint(BigDecimal(value))
        }

        override fun onFreqCursChanged(freqCurs: MutableList<Int>) {
        }
    }
}
