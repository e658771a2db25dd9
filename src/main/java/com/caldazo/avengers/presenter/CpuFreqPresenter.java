/*
 * Draws one frequency curve per CPU core from the stored frequency history, two cores to each
 * inflated row. bindModel sets the card header and time range, then for each row calls
 * extractFreqHistory to get one core's series and bindCurve to set that curve's scale, points and
 * average label. Both places treat fewer than 10 history records as no data, so the empty tip and
 * the "--%" labels appear together.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldazo.avengers.helper.CurveController;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.resources.R;
import com.caldazo.walkr.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CpuFreqPresenter extends BasePresenter {

    /**
     * Returns null when there are fewer than 10 records. Otherwise it returns one value per record
     * for the given core, in reverse list order so the last record comes first.
     */
    private List<Float> extractFreqHistory(MarvelModel marvelModel, int core) {
        List<Float> freqHistory = null;
        if (marvelModel.historyList.size() < 10) return null;
        freqHistory = new ArrayList<>();
        for (int i = marvelModel.historyList.size() - 1; i >= 0; i--) {
            // Unboxes the stored core frequency, then widens it to float for the curve.
            freqHistory.add((float) (int) marvelModel.historyList.get(i).freqs.get(core));
        }
        return freqHistory;
    }

    private void bindCurve(MathCurveView curveView, List<Float> freqHistory, int coreIndex,
                           TextView percent, TextView max) {
        // The core's maximum frequency sets both the top of the curve and the base of the
        // percentage; for example, an average of 1200000 against a maximum of 2400000 gives 50.
        int curMax = CpuManager.getMaxFreq(coreIndex);
        max.setText(FormatUtils.formatFrequency(curMax));
        curveView.setMaxValue(curMax);
        if (freqHistory != null) {
            curveView.setPoints(freqHistory);
            curveView.setMaxX(freqHistory.size());
            percent.setText(itemView.getResources().getString(R.string.avg) +
                            String.valueOf(curveHelper.averageOf(freqHistory) * 100 / curMax) + "%");
        } else {
            percent.setText(itemView.getResources().getString(R.string.avg) + "--%");
        }
    }

    /**
     * This controller is recreated on every bind, and bindCurve uses it for the average. It must
     * therefore be assigned before the core loop runs.
     */
    private CurveController curveHelper;

    @Override
    protected void bindModel(MarvelModel marvelModel) {
        curveHelper = new CurveController(viewHelper);
        curveHelper.setIconResource(R.drawable.curve_cpu_freq);
        curveHelper.setTitle(R.string.cpu_freq_curve_title);

        if (marvelModel.historyList.size() < 10) {
            curveHelper.setMaxTime(0);
            curveHelper.setMinTime(0);
            viewHelper.findView(R.id.empty_tip).setVisibility(View.VISIBLE);
        } else {
            // The first record's time becomes the minimum of the time axis and the last record's
            // time its maximum.
            curveHelper.setMaxTime(marvelModel.historyList.get(marvelModel.historyList.size() - 1).time);
            curveHelper.setMinTime(marvelModel.historyList.get(0).time);
            viewHelper.findView(R.id.empty_tip).setVisibility(View.GONE);
        }

        LinearLayout container = (LinearLayout) viewHelper.findView(R.id.freq_container).getView();
        // Clears the rows left from a previous bind, since this holder can be bound again.
        container.removeAllViews();
        // Steps two cores at a time: with 5 cores it builds rows for cores 0 and 1, cores 2 and 3,
        // and core 4 alone.
        for (int i = 0; i < CpuManager.coreCount; i += 2) {
            View view = ViewUtils.inflate(itemView.getContext(), R.layout.card_cpu_freq_item);
            MathCurveView leftCurve = (MathCurveView) view.findViewById(R.id.curve_left);
            MathCurveView rightCurve = (MathCurveView) view.findViewById(R.id.curve_right);
            container.addView(view);
            view.findViewById(R.id.cpu_min_left).setVisibility(View.GONE);
            view.findViewById(R.id.cpu_divider_left).setVisibility(View.GONE);
            view.findViewById(R.id.cpu_min_right).setVisibility(View.GONE);
            view.findViewById(R.id.cpu_divider_right).setVisibility(View.GONE);
            bindCurve(leftCurve, extractFreqHistory(marvelModel, i), i,
                    ((TextView) view.findViewById(R.id.cpu_percent_left)),
                    ((TextView) view.findViewById(R.id.cpu_max_left)));
            if (i + 1 < CpuManager.coreCount) {
                bindCurve(rightCurve, extractFreqHistory(marvelModel, i + 1), i + 1,
                        ((TextView) view.findViewById(R.id.cpu_percent_right)),
                        ((TextView) view.findViewById(R.id.cpu_max_right)));
                rightCurve.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE is used rather than GONE so the unused right half keeps its space in
                // the layout.
                rightCurve.setVisibility(View.INVISIBLE);
            }
        }
    }
}
