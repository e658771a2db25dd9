/*
 * Builds a temperature CurveController and fills its Y labels. It plots the records oldest to
 * newest with time bounds and max, min and average texts when there are enough of them, and
 * otherwise fills those texts with the no-reading value.
 */
package com.caldazo.avengers.presenter;

import static com.caldazo.avengers.helper.FormatUtils.formatTemperature;

import android.view.View;

import com.caldazo.avengers.helper.CurveController;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded CPU temperatures of model.itemList (newest first) as a curve, like the battery
 * temperature card: ten records at least, else the empty tip.
 */
public class AnalysisCpuTempPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        CurveController curveController = new CurveController(viewHelper);
        curveController.setIconResource(R.drawable.curve_temp_info);
        curveController.setTitle(R.string.cpu_temp_curve_title);
        // The Y labels come from the controller's own curve bounds, because no max value is set
        // here.
        curveController.setYMaxLabel(formatTemperature(curveController.getCurveMax()));
        curveController.setYMinLabel(formatTemperature(curveController.getCurveMin()));
        if (model.itemList.size() >= 10) {
            List<Float> list = new ArrayList<>();
            // Walking from the last index back to 0 puts the oldest record first.
            for (int i = model.itemList.size() - 1; i >= 0; i--) {
                list.add((float) model.itemList.get(i).value);
            }
            curveController.setPoints(list);
            // itemList.get(0) is the newest record, so it sets the right end of the time axis.
            curveController.setXMaxTime(model.itemList.get(0).time);
            curveController.setXMinTime(model.itemList.get(model.itemList.size() - 1).time);
            curveController.setMaxText(formatTemperature(curveController.maxRecorded));
            curveController.setMinText(formatTemperature(curveController.minRecorded));
            curveController.setAvgText(formatTemperature(curveController.avgRecorded));
            viewHelper.id(R.id.empty_tip).visibility(View.GONE);
        } else {
            // With fewer than ten records, all three texts show -1000 passed through
            // formatTemperature, the value used for "no temperature".
            curveController.setMaxText(formatTemperature(-1000L));
            curveController.setMinText(formatTemperature(-1000L));
            curveController.setAvgText(formatTemperature(-1000L));
            viewHelper.id(R.id.empty_tip).visibility(View.VISIBLE);
        }
    }
}
