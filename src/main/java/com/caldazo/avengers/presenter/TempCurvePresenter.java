/*
 * Plots battery temperature history. bindModel sets the icon, the title and Y labels from the
 * controller's curve max and min. With at least ten app records, it plots each record's temp, sets
 * the time range and fills the max, min and average texts. Otherwise it shows the empty tip and
 * puts one fixed value in all three texts.
 */
package com.caldazo.avengers.presenter;

import static com.caldazo.avengers.helper.FormatUtils.formatTemperature;

import android.view.View;

import com.caldazo.avengers.helper.CurveController;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

import java.util.ArrayList;
import java.util.List;

public class TempCurvePresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        CurveController curveController = new CurveController(viewHelper);
        curveController.setIconResource(R.drawable.curve_temp_info);
        curveController.setTitle(R.string.bat_temp_curve_title);
        // Both labels are read before any points are set.
        curveController.setYMaxLabel(formatTemperature(curveController.getCurveMax()));
        curveController.setYMinLabel(formatTemperature(curveController.getCurveMin()));
        if (model.appList.size() >= 10) {
            List<Float> list = new ArrayList<>();
            // Reverse iteration: the last record becomes the first point and supplies the X
            // minimum time below.
            for (int i = model.appList.size() - 1; i >= 0; i--) {
                list.add((float) model.appList.get(i).temp);
            }
            curveController.setPoints(list);
            curveController.setXMaxTime(model.appList.get(0).time);
            curveController.setXMinTime(model.appList.get(model.appList.size() - 1).time);
            // Read after setPoints, in the same order as the RAM curve.
            curveController.setMaxText(formatTemperature(curveController.maxRecorded));
            curveController.setMinText(formatTemperature(curveController.minRecorded));
            curveController.setAvgText(formatTemperature(curveController.avgRecorded));
            viewHelper.id(R.id.empty_tip).visibility(View.GONE);
        } else {
            // With fewer than ten records, all three texts show formatTemperature(-1000L).
            curveController.setMaxText(formatTemperature(-1000L));
            curveController.setMinText(formatTemperature(-1000L));
            curveController.setAvgText(formatTemperature(-1000L));
            viewHelper.id(R.id.empty_tip).visibility(View.VISIBLE);
        }
    }
}
