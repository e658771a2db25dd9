/*
 * Builds a CurveController over this presenter's view. It sets the Y range from the model's
 * maximum frequency and, when there are enough records, plots them oldest to newest with time
 * bounds and max, min and average labels.
 */
package com.caldazo.avengers.presenter;

import static com.caldazo.avengers.helper.FormatUtils.formatFrequency;

import android.view.View;

import com.caldazo.avengers.helper.CurveController;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded frequencies of the first core from model.historyList (newest first) as a curve up
 * to model.cpuInfo.maxFreq: ten records at least, else the empty tip.
 */
public class AnalysisCpuFreqSinglePresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        CurveController curveController = new CurveController(viewHelper);
        curveController.setIconResource(R.drawable.curve_cpu_freq);
        curveController.setTitle(R.string.cpu_freq_curve_title);
        // The Y labels read back getCurveMax and getCurveMin, so they must follow setMaxValue.
        curveController.setMaxValue(model.cpuInfo.maxFreq);
        curveController.setYMaxLabel(formatFrequency(curveController.getCurveMax()));
        curveController.setYMinLabel(formatFrequency(curveController.getCurveMin()));
        if (model.historyList.size() >= 10) {
            List<Float> list = new ArrayList<>();
            // Walking backward puts the oldest record first, so the curve runs from old to new;
            // freqs.get(0) is the first core.
            for (int i = model.historyList.size() - 1; i >= 0; i--) {
                list.add((float) model.historyList.get(i).freqs.get(0));
            }
            curveController.setPoints(list);
            // Index 0 is the newest record, so it marks the right end of the time axis, and the
            // last index marks the left.
            curveController.setXMaxTime(model.historyList.get(0).time);
            curveController.setXMinTime(model.historyList.get(model.historyList.size() - 1).time);
            // The recorded max, min and average are read after setPoints has been given the list.
            curveController.setMaxText(formatFrequency(curveController.maxRecorded));
            curveController.setMinText(formatFrequency(curveController.minRecorded));
            curveController.setAvgText(formatFrequency(curveController.avgRecorded));
            viewHelper.id(R.id.empty_tip).visibility(View.GONE);
        } else {
            viewHelper.id(R.id.empty_tip).visibility(View.VISIBLE);
        }
    }
}
