/*
 * Plots used RAM as a live curve. bindModel seeds the curve with the model's total minus available
 * memory, sets the axis labels, and registers memListener with the RAM manager. The listener then
 * adds each later reading as a new point until onDestroy removes it.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.CurveController;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.resources.R;
public class RamAvailPresenter extends BasePresenter {

    private MathCurveView curveView;
    private CurveController curveHelper;

    private MemoryManager.MemoryListener memListener = new MemoryManager.MemoryListener() {
        @Override
        public void onUpdate(long am) {
            // Turns an available-memory reading into used memory using the total captured at bind;
            // for example, 4 GB total with 1.5 GB available plots 2.5 GB.
            long used = totalMemory - am;
            curveView.addValue((float) used);
            curveHelper.setCurText(FormatUtils.formatBytes(used));
        }
    };

    private long totalMemory;

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().getRamManager().removeListener(memListener);
    }

    @Override
    protected void bindModel(MarvelModel marvelModel) {
        totalMemory = marvelModel.ramInfo.total;
        curveView = (MathCurveView) viewHelper.find(R.id.curve_content).getView();
        curveView.setMaxX(50);
        curveView.addValue(marvelModel.ramInfo.total - marvelModel.ramInfo.available);
        curveHelper = new CurveController(viewHelper);
        curveHelper.setIconResource(R.drawable.curve_ram_usage);
        curveHelper.setTitle(R.string.ram_avail_curve_title);
        curveHelper.setMaxValue(marvelModel.ramInfo.total);
        curveHelper.setMinValue(0);
        curveHelper.setYMaxLabel(FormatUtils.formatBytes(curveHelper.getCurveMax()));
        curveHelper.setYMinLabel(FormatUtils.formatMegabytes(curveHelper.getCurveMin()));
        curveHelper.setCurText(FormatUtils.formatBytes(marvelModel.ramInfo.total - marvelModel.ramInfo.available));
        // The listener is registered last, after totalMemory, curveView and curveHelper are
        // assigned, so a callback never reads them unset.
        BaseApplication.getInstance().getRamManager().addListener(memListener);
    }
}
