/*
 * Plots the first entry of the core frequency list on one curve, with labelled y-axis bounds and a
 * current-value text, and keeps it moving from CpuManager frequency callbacks. bindModel sets up
 * curveView and curveHelper and then registers the listener, which writes into both fields;
 * onDestroy removes the listener again.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.CurveController;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.resources.R;
import java.util.List;

public class CpuFreqCurvePresenter extends BasePresenter {

    private CurveController curveHelper;
    private MathCurveView curveView;

    private CpuManager.CpuDataListener cpuListener = new CpuManager.CpuDataListener() {
        @Override
        public void onTempChange(int temp, boolean changed) {
        }

        @Override
        public void onFreqChange(List<Integer> freqs) {
            // Null or empty lists are ignored, so get(0) below only runs when an entry exists.
            if (freqs == null || freqs.isEmpty()) {
                return;
            }
            curveView.setValue(freqs.get(0));
            curveHelper.setCurText(FormatUtils.formatFrequency(freqs.get(0)));
        }
    };

    @Override
    protected void onDestroy() {
        // Looks the manager up from the application again instead of keeping a field.
        BaseApplication.getInstance().getCpuManager().removeListener(cpuListener);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        curveView = (MathCurveView) viewHelper.findHolder(R.id.curve_content).getView();
        curveView.setMaxX(50);
        curveView.setValue(model.cpuInfo.coreFreqs.get(0));
        curveHelper = new CurveController(viewHelper);
        curveHelper.setIconResource(R.drawable.curve_cpu_freq);
        curveHelper.setTitle(R.string.cpu_freq_curve_title);
        // The maximum is set before the axis labels are read, so getCurveMax and getCurveMin
        // report the range after this call.
        curveHelper.setMaxValue(model.cpuInfo.maxFreq);
        curveHelper.setYMaxLabel(FormatUtils.formatFrequency(curveHelper.getCurveMax()));
        curveHelper.setYMinLabel(FormatUtils.formatFrequency(curveHelper.getCurveMin()));
        curveHelper.setCurText(FormatUtils.formatFrequency(model.cpuInfo.coreFreqs.get(0)));
        // Registered only after curveView and curveHelper are assigned, since the listener
        // dereferences both.
        BaseApplication.getInstance().getCpuManager().addListener(cpuListener);
    }

}
