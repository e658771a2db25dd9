/*
 * Plots CPU temperature on a curve with y-axis bound labels and a current-value text, updated from
 * CpuManager temperature callbacks. bindModel builds curveView and curveHelper before registering
 * the listener that writes into them, and onDestroy unregisters it.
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

public class CpuTempCurvePresenter extends BasePresenter {

    private CurveController curveHelper;
    private MathCurveView curveView;

    private CpuManager.CpuDataListener tempListener = new CpuManager.CpuDataListener() {
        @Override
        public void onTempChange(int temp, boolean changed) {
            // Readings without the changed flag add nothing to the curve or text.
            if (!changed) {
                return;
            }
            curveView.setValue(temp);
            curveHelper.setCurText(FormatUtils.formatTemperature(temp));
        }

        @Override
        public void onFreqChange(List<Integer> freqs) {
        }
    };

    @Override
    protected void onDestroy() {
        // Looks the manager up again rather than keeping a field.
        BaseApplication.getInstance().getCpuManager().removeListener(tempListener);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        curveView = (MathCurveView) viewHelper.findHolder(R.id.curve_content).getView();
        curveView.setMaxX(50);
        curveView.setValue(model.cpuInfo.temp);
        curveHelper = new CurveController(viewHelper);
        curveHelper.setIconResource(R.drawable.curve_temp_info);
        curveHelper.setTitle(R.string.cpu_temp_curve_title);
        // No maximum is set here, so these labels use whatever range CurveController reports by
        // default.
        curveHelper.setYMaxLabel(FormatUtils.formatTemperature(curveHelper.getCurveMax()));
        curveHelper.setYMinLabel(FormatUtils.formatTemperature(curveHelper.getCurveMin()));
        curveHelper.setCurText(FormatUtils.formatTemperature(model.cpuInfo.temp));
        // Registered after both fields are assigned, since the listener dereferences them.
        BaseApplication.getInstance().getCpuManager().addListener(tempListener);
    }

}
