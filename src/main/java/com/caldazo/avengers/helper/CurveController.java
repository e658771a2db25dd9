/*
 * Fills a curve card's labels and its MathCurveView through a ViewFinder. The setters write
 * titles, axis times and max/min/current/average texts. setPoints passes values to the curve and
 * updates the public maxRecorded, minRecorded and avgRecorded fields. Time labels are a clock
 * string plus a day label from FormatUtils.
 */
package com.caldazo.avengers.helper;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.res.R;
import com.caldazo.walkr.util.ViewFinder;

import java.util.List;

public class CurveController {
    private ViewFinder viewHolder;
    private MathCurveView curveView;
    /**
     * minRecorded starts at Long.MAX_VALUE, so the first value in setPoints always replaces it.
     * None of the three fields is reset between setPoints calls, so max and min cover every list
     * passed so far.
     */
    public long maxRecorded = 0, minRecorded = Long.MAX_VALUE, avgRecorded = 0;

    public CurveController(ViewFinder holder) {
        this.viewHolder = holder;
        this.curveView = (MathCurveView) viewHolder.findView(R.id.curve_content).getView();
    }

    public void setTitle(int titleId) {
        viewHolder.findView(R.id.curve_title).setText(titleId);
    }

    public void setIconResource(int icon) {
        viewHolder.findView(R.id.curve_icon).setImageResource(icon);
    }

    public void setXMinTime(long time) {
        // The label reads like "14:05 " followed by the today or yesterday string. For older days
        // dayLabel is empty, which leaves a trailing space.
        viewHolder.findView(R.id.curve_x_min).setText(FormatUtils.formatClock(time) + " " + FormatUtils.dayLabel(time));
    }

    public void setXMaxTime(long time) {
        viewHolder.findView(R.id.curve_x_max).setText(FormatUtils.formatClock(time) + " " + FormatUtils.dayLabel(time));
    }

    public void setYMaxLabel(String label) {
        viewHolder.findView(R.id.curve_y_max).setText(label);
    }

    public void setMaxText(String max) {
        String maxStr = BaseApplication.getInstance().getResources().getString(R.string.max);
        viewHolder.findView(R.id.max_value).setText(maxStr + max);
    }

    public void setYMinLabel(String label) {
        viewHolder.findView(R.id.curve_y_min).setText(label);
    }

    public void setMinText(String min) {
        String minStr = BaseApplication.getInstance().getResources().getString(R.string.min);
        viewHolder.findView(R.id.min_value).setText(minStr + min);
    }

    public void setCurText(String cur) {
        String curStr = BaseApplication.getInstance().getResources().getString(R.string.current);
        viewHolder.findView(R.id.cur_value).setText(curStr + cur);
    }

    /**
     * Writes to the same max_value view as setMaxText, so whichever of the two is called last sets
     * the text. A time of 0 or less shows "--:--".
     */
    public void setMaxTime(long time) {
        String max = BaseApplication.getInstance().getResources().getString(R.string.from);
        if (time > 0) {
            viewHolder.findView(R.id.max_value).setText(max + FormatUtils.formatClock(time) + " " + FormatUtils.dayLabel(time));
        } else {
            viewHolder.findView(R.id.max_value).setText(max + "--:--");
        }
    }

    public void setAvgText(String avg) {
        String avgStr = BaseApplication.getInstance().getResources().getString(R.string.avg);
        viewHolder.findView(R.id.avg_value).setText(avgStr + avg);
    }

    /**
     * Shares the min_value view with setMinText in the same way.
     */
    public void setMinTime(long time) {
        String min = BaseApplication.getInstance().getResources().getString(R.string.to);
        if (time > 0) {
            viewHolder.findView(R.id.min_value).setText(min + FormatUtils.formatClock(time) + " " + FormatUtils.dayLabel(time));
        } else {
            viewHolder.findView(R.id.min_value).setText(min + "--:--");
        }
    }

    public void setMinValue(long minValue) {
        curveView.setMinValue(minValue);
    }

    public long getCurveMin() {
        return curveView.getMinValue();
    }

    public long getCurveMax() {
        return curveView.getMaxValue();
    }

    public void setMaxValue(long maxValue) {
        curveView.setMaxValue(maxValue);
    }

    /**
     * Divides each value by the list size before adding, so the sum is the mean directly; for
     * example, [2, 4] gives 1 + 2 = 3. An empty list skips the loop and returns 0, and the cast
     * truncates 2.9 to 2.
     */
    public int averageOf(List<Float> values) {
        float total = 0;
        for (Float value : values) {
            total += value / values.size();
        }
        return (int) total;
    }

    public void setPoints(List<Float> values) {
        float total = 0;
        for (Float value : values) {
            // Values are truncated by longValue before comparison, so 3.9 counts as 3.
            if (maxRecorded < value.longValue()) {
                maxRecorded = value.longValue();
            }
            if (minRecorded > value.longValue()) {
                minRecorded = value.longValue();
            }
            total += value / values.size();
        }
        // With an empty list, avgRecorded becomes 0, the curve's x range becomes 0 and minRecorded
        // keeps its previous value.
        avgRecorded = (long) total;
        curveView.setPoints(values);
        curveView.setMaxX(values.size());
    }
}
