/*
 * Plots the history of RAM in use on a curve. bindModel sets the icon and title, sets the curve
 * maximum to total RAM and labels the Y axis from the controller's max and min. With at least ten
 * rank records, it plots total minus available memory for each record and fills the max, min and
 * average texts; otherwise it shows the empty tip.
 */
package com.caldazo.avengers.presenter;

import static com.caldazo.avengers.helper.FormatUtils.formatBytes;
import static com.caldazo.avengers.helper.FormatUtils.formatMegabytes;
import static com.caldazo.avengers.helper.FormatUtils.formatTemperature;

import android.view.View;

import com.caldazo.avengers.helper.CurveController;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

import java.util.ArrayList;
import java.util.List;

public class RamCurvePresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        CurveController curveController = new CurveController(viewHelper);
        curveController.setIconResource(R.drawable.curve_ram_usage);
        curveController.setTitle(R.string.ram_avail_curve_history);
        // Set before the Y max label, so getCurveMax is read after the total is applied.
        curveController.setMaxValue(model.ramInfo.total);
        curveController.setYMaxLabel(formatBytes(curveController.getCurveMax()));
        curveController.setYMinLabel(formatMegabytes(curveController.getCurveMin()));
        if (model.rankList.size() >= 10) {
            List<Float> list = new ArrayList<>();
            for (int i = model.rankList.size() - 1; i >= 0; i--) {
                // Plots memory in use: a total of 4000 with availMemory 1500 gives 2500. The loop
                // runs backwards, so the last record becomes the first point.
                list.add((float) model.ramInfo.total - model.rankList.get(i).availMemory);
            }
            curveController.setPoints(list);
            curveController.setXMaxTime(model.rankList.get(0).time);
            curveController.setXMinTime(model.rankList.get(model.rankList.size() - 1).time);
            // The recorded max, min and average are read only after setPoints has taken the list.
            curveController.setMaxText(formatBytes(curveController.maxRecorded));
            curveController.setMinText(formatBytes(curveController.minRecorded));
            curveController.setAvgText(formatBytes(curveController.avgRecorded));
            viewHelper.id(R.id.empty_tip).visibility(View.GONE);
        } else {
            // Without enough records, all three texts get the same formatted value.
            curveController.setMaxText(formatTemperature(-1000L));
            curveController.setMinText(formatTemperature(-1000L));
            curveController.setAvgText(formatTemperature(-1000L));
            viewHelper.id(R.id.empty_tip).visibility(View.VISIBLE);
        }
    }
}
