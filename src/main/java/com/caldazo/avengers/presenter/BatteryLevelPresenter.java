/*
 * Draws the battery-level curve from the model's recorded samples and keeps its current-level text
 * live. bindModel configures a CurveController with an icon, a title and fixed 0% to 100% Y
 * labels. It plots the history when there are at least ten records, then adds a listener whose
 * updates change only the current text; onDestroy removes that listener.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.CurveController;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.BatteryInfo;
import com.caldazo.res.R;

import java.util.ArrayList;
import java.util.List;

public class BatteryLevelPresenter extends BasePresenter {

    private BatteryManager.BatteryListener batteryListener = new BatteryManager.BatteryListener() {
        @Override
        public void onUpdate(BatteryInfo info) {
            // A fresh controller over the same viewHelper; only the current-level text changes,
            // and the plotted curve stays as bindModel left it.
            CurveController curveController = new CurveController(viewHelper);
            curveController.setCurText((int) (info.percent * 100) + "%");
        }

        @Override
        public void onRecord(BatteryInfo info) {
        }
    };

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().getBatteryManager().removeListener(batteryListener);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        CurveController curveController = new CurveController(viewHelper);
        curveController.setIconResource(R.drawable.curve_bat_level);
        curveController.setTitle(R.string.bat_level_curve_title);
        curveController.setYMaxLabel("100%");
        curveController.setYMinLabel("0%");
        curveController.setCurText((int) (model.batteryInfo.percent * 100) + "%");

        // With fewer than ten records, no points are set and the empty tip is shown instead.
        if (model.appList.size() >= 10) {
            List<Float> list = new ArrayList<>();

            // Walks appList backwards, so the first point comes from the last element, whose time
            // becomes the X minimum below.
            for (int i = model.appList.size() - 1; i >= 0; i--) {
                // For example, a level of 30 with scale 40 gives 75. A scale of 0 gives
                // Infinity or NaN in float division instead of throwing.
                list.add(model.appList.get(i).level * 100.0F / model.batteryInfo.scale);
            }

            curveController.setPoints(list);
            // Element 0 supplies the X maximum time, the opposite end from the first plotted
            // point.
            curveController.setXMaxTime(model.appList.get(0).time);
            curveController.setXMinTime(model.appList.get(model.appList.size() - 1).time);
            viewHelper.id(R.id.empty_tip).visibility(View.GONE);
        } else {
            viewHelper.id(R.id.empty_tip).visibility(View.VISIBLE);
        }

        // Added after the initial draw, so updates only ever overwrite the current text.
        BaseApplication.getInstance().getBatteryManager().addListener(batteryListener);
    }
}
