/*
 * Builds one row per pair of CPU cores, each row holding a left and a right frequency curve with a
 * percent label, a current-frequency label and a maximum-frequency label, and then updates them
 * from CpuManager frequency callbacks. bindModel rebuilds the container and four parallel lists in
 * core order, and the listener writes through those same lists, so index i in each list belongs to
 * core i. The listener is registered at the end of bindModel and removed in onDestroy, which
 * depends on bindModel having already set cpuManager.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.CurveController;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.resources.R;
import com.caldazo.walkr.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CpuFreqCoresPresenter extends BasePresenter {

    private CpuManager cpuManager;
    /**
     * Curves in core order; its size is the number of cores that got a slot and bounds which
     * updates the listener applies.
     */
    private List<MathCurveView> coreCurves = new ArrayList<>();
    /**
     * This list and the two below run parallel to coreCurves, filled in the same order in
     * bindModel, so one index reaches all four views of a core.
     */
    private List<TextView> percentLabels = new ArrayList<>();
    /**
     * Labels showing each core's current frequency.
     */
    private List<TextView> minLabels = new ArrayList<>();
    private List<TextView> maxLabels = new ArrayList<>();

    private CpuManager.CpuDataListener cpuListener = new CpuManager.CpuDataListener() {
        @Override
        public void onTempChange(int temp, boolean changed) {
        }

        @Override
        public void onFreqChange(List<Integer> freqs) {
            // Indexes beyond the cores given a curve in bindModel are skipped, so extra entries in
            // freqs are ignored rather than overrunning the lists.
            for (int i = 0; i < freqs.size(); i++) {
                if (i >= coreCurves.size()) {
                    continue;
                }
                int maxFreq = CpuManager.getMaxFreq(i);
                // Integer percent of the core's maximum, capped at 100: a frequency of 1200
                // against a maximum of 1800 gives 120000 / 1800 = 66, shown as "66%".
                int percent = Math.min(freqs.get(i) * 100 / maxFreq, 100);
                coreCurves.get(i).setMaxValue(maxFreq);
                coreCurves.get(i).setValue(freqs.get(i));
                percentLabels.get(i).setText(String.valueOf(percent) + "%");
                minLabels.get(i).setText(FormatUtils.formatFrequency(freqs.get(i)));
                // The maximum is read again on each update, so this label follows any change
                // CpuManager reports for that core.
                maxLabels.get(i).setText(FormatUtils.formatFrequency(CpuManager.getMaxFreq(i)));
            }
        }
    };

    @Override
    protected void bindModel(MarvelModel model) {
        // Kept in a field so onDestroy can remove the listener from the same manager.
        cpuManager = BaseApplication.getInstance().getCpuManager();

        LinearLayout container = (LinearLayout) viewHelper.find(R.id.freq_container).getView();
        // Clearing the container and all four lists together keeps indexes in step if bindModel
        // runs again; otherwise new labels would be appended after stale ones and core i would
        // point at an old row.
        container.removeAllViews();
        coreCurves.clear();
        percentLabels.clear();
        minLabels.clear();
        maxLabels.clear();
        // Steps by two because each inflated row holds two cores: with 5 cores, rows start at 0, 2
        // and 4, and the last row shows only core 4.
        for (int i = 0; i < model.cpuInfo.coreFreqs.size(); i+=2) {
            View view = ViewUtils.inflate(rootView.getContext(), R.layout.card_cpu_freq_item);
            MathCurveView leftCurveView = (MathCurveView) view.findViewById(R.id.curve_left);
            MathCurveView rightCurveView = (MathCurveView) view.findViewById(R.id.curve_right);
            container.addView(view);
            int maxFreq = CpuManager.getMaxFreq(i);
            int freq = model.cpuInfo.coreFreqs.get(i);
            int percent = Math.min(freq * 100 / maxFreq, 100);
            leftCurveView.setValue(freq);
            leftCurveView.setMaxValue(maxFreq);
            // Same horizontal extent of 50 that the other curve presenters in this package use.
            leftCurveView.setMaxX(50);
            coreCurves.add(leftCurveView);
            TextView percentLabel = (TextView) view.findViewById(R.id.cpu_percent_left);
            percentLabel.setText(String.valueOf(percent) + "%");
            percentLabels.add(percentLabel);
            TextView minLabel = (TextView) view.findViewById(R.id.cpu_min_left);
            TextView maxLabel = (TextView) view.findViewById(R.id.cpu_max_left);
            minLabel.setText(FormatUtils.formatFrequency(freq));
            maxLabel.setText(FormatUtils.formatFrequency(maxFreq));
            minLabels.add(minLabel);
            maxLabels.add(maxLabel);

            // With an odd core count the last row's right slot has no core to show.
            if (i + 1 < model.cpuInfo.coreFreqs.size()) {
                int maxFreqRight = CpuManager.getMaxFreq(i + 1);
                int freqRight = model.cpuInfo.coreFreqs.get(i + 1);
                int percentRight = Math.min(freqRight * 100 / maxFreqRight, 100);
                rightCurveView.setValue(freqRight);
                rightCurveView.setMaxValue(maxFreqRight);
                rightCurveView.setMaxX(50);
                coreCurves.add(rightCurveView);
                TextView percentLabelRight = (TextView) view.findViewById(R.id.cpu_percent_right);
                percentLabelRight.setText(String.valueOf(percentRight) + "%");
                percentLabels.add(percentLabelRight);
                TextView minLabelRight = (TextView) view.findViewById(R.id.cpu_min_right);
                TextView maxLabelRight = (TextView) view.findViewById(R.id.cpu_max_right);
                minLabelRight.setText(FormatUtils.formatFrequency(freqRight));
                maxLabelRight.setText(FormatUtils.formatFrequency(maxFreqRight));
                minLabels.add(minLabelRight);
                maxLabels.add(maxLabelRight);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's layout space, and since none
                // of its views join the lists, the listener never touches it.
                rightCurveView.setVisibility(View.INVISIBLE);
            }
        }

        CurveController curveController = new CurveController(viewHelper);
        curveController.setIconResource(R.drawable.curve_cpu_freq);
        curveController.setTitle(R.string.cpu_freq_curve_title);
        // This card shows only the title and icon from CurveController, so the summary area is
        // hidden.
        viewHelper.find(R.id.summary_container).setVisibility(View.GONE);

        // Registered last, so callbacks arrive only after all four lists are filled.
        cpuManager.addListener(cpuListener);
    }

    @Override
    protected void onDestroy() {
        // Requires bindModel to have run, since cpuManager is assigned there.
        cpuManager.removeListener(cpuListener);
    }
}
