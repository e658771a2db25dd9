/*
 * Fills a battery-level curve card. bind sets up a MathCurveView with a fixed 0 to 100 scale and a
 * 40-point capacity, and hides the value and temperature widgets. It then launches a coroutine
 * that reads the stored battery records through getPoints and hands the level series to the curve.
 */
package com.caldazo.avengers.presenter

import android.view.View
import base.BasePresenter
import com.caldazo.avengers.manager.DBManager
import com.caldazo.walkr.math.MathCurveView
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.CardModel
import res.R

class BatInfoLevelsPresenter : BasePresenter() {
    private suspend fun getPoints(): MutableList<BigDecimal> = withContext(Dispatchers.Default) {
        val batInfoRecords = DBManager.getDbHelper().getBatInfos()
        val records = mutableListOf<BigDecimal>()
        // Records are read from the last index down to 0, so the points come out in the reverse of
        // the order getBatInfos returns them; records [a, b, c] become points [c, b, a]. With no
        // records the result is an empty list.
        for (i in batInfoRecords.indices.reversed()) {
            val point = batInfoRecords[i].level
            records.add(BigDecimal.valueOf(point.toLong()))
        }
        records
    }

    override fun bind(model: CardModel) {
        val mathCurveView = viewHelper.find(R.id.curve_view).view as MathCurveView
        mathCurveView.setMaxCounts(40)
        // Fixed upper bound of 100, so stored levels above the current one stay on the scale.
        mathCurveView.setMaxPoint(BigDecimal.valueOf(100L))
        mathCurveView.setShowAxis(false)
        mathCurveView.setTopRound(true)
        mathCurveView.setBottomRound(true)
        mathCurveView.setShowSecondary(false)

        viewHelper.findById(R.id.info_extra).setVisibility(View.GONE)
        viewHelper.findById(R.id.info_value).setVisibility(View.GONE)
        viewHelper.findById(R.id.temp_container).setVisibility(View.GONE)
        viewHelper.findById(R.id.level_container).setVisibility(View.VISIBLE)
        viewHelper.findById(R.id.level_title).setTextRes(R.string.battery)

        // getPoints does the database read under Dispatchers.Default and withContext returns to
        // the launching context, so setPrimaryPoints runs back in the scope the coroutine was
        // started from.
        context.scope.launch {
            val points = getPoints()
            mathCurveView.setPrimaryPoints(points)
        }
    }

    override fun unbind() {
        // Nothing is registered in bind, so there is nothing to release.
    }
}
