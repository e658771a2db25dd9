/*
 * Shows overall CPU load as a pie angle, a percent number and a rolling curve, plus a temperature
 * text, and keeps them updated from CpuManager callbacks. bindModel and the frequency listener
 * compute the load the same way, as the mean of per-core percentages of each core's maximum
 * frequency. The listener is registered at the end of bindModel, after curveView is set, and
 * removed in onDestroy.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCircleView;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.resources.R;
import java.util.List;

public class CpuLoadPresenter extends BasePresenter {

    private MathCurveView curveView;
    private CpuManager cpuManager;

    private CpuManager.CpuDataListener cpuListener = new CpuManager.CpuDataListener() {
        @Override
        public void onTempChange(int temp, boolean changed) {
            // Temperature text is rewritten only when the callback flags a change.
            if (changed) {
                viewHelper.findHolder(R.id.cpu_temp).setText(FormatUtils.formatTemperature(temp));
            }
        }

        @Override
        public void onFreqChange(List<Integer> freqs) {
            int allPercent = 0;
            // Loops over CpuManager.coreCount, not freqs.size(), so freqs must hold at least that
            // many entries.
            for (int i = 0; i < CpuManager.coreCount; i++) {
                // Each core's percent is truncated before summing: cores at 900/1800 and 1800/1800
                // give 50 + 100 = 150, and 150 / 2 = 75.
                allPercent += freqs.get(i) * 100 / CpuManager.getMaxFreq(i);
            }
            int cpuPercent = Math.min(allPercent / CpuManager.coreCount, 100);
            // Maps 0 to 100 percent onto 0 to 360 degrees: 75 percent gives 270.
            int cpuAngle = 360 * cpuPercent / 100;
            ((MathCircleView) viewHelper.findHolder(R.id.pie_content).getView()).setAngle(cpuAngle, true);
            viewHelper.findHolder(R.id.pie_percent).setText(String.valueOf(cpuPercent));
            curveView.setValue(cpuPercent);
        }
    };

    @Override
    protected void bindModel(MarvelModel model) {
        cpuManager = BaseApplication.getInstance().getCpuManager();

        int allPercent = 0;
        for (int i = 0; i < CpuManager.coreCount; i++) {
            allPercent += model.cpuInfo.coreFreqs.get(i) * 100 / CpuManager.getMaxFreq(i);
        }
        int cpuPercent = Math.min(allPercent / CpuManager.coreCount, 100);
        int cpuAngle = 360 * cpuPercent / 100;
        ((MathCircleView) viewHelper.findHolder(R.id.pie_content).getView()).setAngle(cpuAngle, true);
        viewHelper.findHolder(R.id.pie_percent).setText(String.valueOf(cpuPercent));

        // -1000: no temperature available
        if (model.cpuInfo.temp != -1000) {
            viewHelper.findHolder(R.id.cpu_temp).setText(FormatUtils.formatTemperature(model.cpuInfo.temp));
        } else {
            // Without a reading the temperature view is removed from layout rather than left
            // blank.
            viewHelper.findHolder(R.id.cpu_temp).setVisibility(View.GONE);
        }
        curveView = (MathCurveView) viewHelper.findHolder(R.id.curve_content).getView();
        curveView.setMaxX(50);
        // Fixed 0 to 100 scale because the curve is fed percentages.
        curveView.setMaxValue(100);
        curveView.setValue(cpuPercent);
        // Registered after curveView is assigned, since onFreqChange writes to it.
        cpuManager.addListener(cpuListener);
    }

    @Override
    protected void onDestroy() {
        cpuManager.removeListener(cpuListener);
    }
}
