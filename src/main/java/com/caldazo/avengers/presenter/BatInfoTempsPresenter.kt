/*
 * Shows a battery temperature curve card with an average readout. bind registers for power-state
 * changes, sets up the MathCurveView on a fixed 0 to 100 scale, shows the temperature container
 * and launches a coroutine that loads the stored temperatures through getPoints. getPoints also
 * sets currentTemp to their mean. The coroutine displays that value, and onPowerStateChanged
 * reuses it when it redraws the icon and the value, so a redraw before the load finishes shows the
 * initial 0.
 */
package com.caldazo.avengers.presenter

import android.view.View
import base.BasePresenter
import com.caldazo.avengers.helper.FormatUtils
import com.caldazo.avengers.manager.DBManager
import com.caldazo.boat.manager.PowerStateHelper
import com.caldazo.walkr.math.MathCurveView
import com.caldazo.walkr.theme.ThemeIcon
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.CardModel
import res.R

class BatInfoTempsPresenter: BasePresenter(), PowerStateHelper.PowerStateListener {
    private var currentTemp = 0

    override fun onPowerStateChanged(isPowerSaving: Boolean) {
        rootView.findViewById<ThemeIcon>(R.id.temp_icon).setImageResId(FormatHelper.getIconRes())
        viewHelper.findById(R.id.info_value).setText(FormatHelper.formatTemperature(currentTemp))
    }

    private suspend fun getPoints(): MutableList<BigDecimal> = withContext(Dispatchers.Default) {
        val list = mutableListOf<BigDecimal>()
        var sum = BigDecimal.ZERO
        val batInfoRecords = DBManager.getDbHelper().getBatInfos()
        // Temperatures are collected from the last index down, as in the level curve, and their
        // sum is built up at the same time for the mean.
        for (i in batInfoRecords.indices.reversed()) {
            val point = batInfoRecords[i].temperature
            val value = BigDecimal.valueOf(point)
            sum = sum.add(value)
            list.add(value)
        }
        // With no records the division is skipped and currentTemp keeps its previous value.
        // Otherwise the sum is divided to two decimals rounding down and then truncated by toInt;
        // readings 30, 31 and 31 sum to 92, which gives 30.66 and then 30.
        if (batInfoRecords.size > 0) {
            currentTemp = sum
                .divide(BigDecimal.valueOf(batInfoRecords.size.toLong()), 2, RoundingMode.DOWN)
                .toInt()
        }
        list
    }

    override fun bind(model: CardModel) {
        PowerStateHelper.register(this)
        val mathCurveView = viewHelper.find(R.id.curve_view).view as MathCurveView
        mathCurveView.setMaxCounts(40)
        mathCurveView.setMaxPoint(BigDecimal.valueOf(100L))
        mathCurveView.setShowAxis(false)
        mathCurveView.setTopRound(true)
        mathCurveView.setBottomRound(true)
        mathCurveView.setShowSecondary(false)

        rootView.findViewById<ThemeIcon>(R.id.temp_icon).setImageResId(FormatHelper.getIconRes())
        viewHelper.findById(R.id.temp_container).setVisibility(View.VISIBLE)
        viewHelper.findById(R.id.level_container).setVisibility(View.GONE)

        viewHelper.findById(R.id.temp_title).setTextRes(R.string.battery_temperature_average)
        context.scope.launch {
            val points = getPoints()
            mathCurveView.setPrimaryPoints(points)
            viewHelper.findById(R.id.info_value).setText(FormatHelper.formatTemperature(currentTemp))
        }
    }
}
