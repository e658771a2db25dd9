/*
 * Plots a list of floats as one polyline. Point i sits at i steps across, where a step spreads
 * maxX points over the full width. Its height is its share of the min-to-max range, clamped to the
 * view. setPoints keeps every value it is given, so more than maxX of them run past the right
 * edge; addValue trims from the front instead. The BigDecimal and count setters only convert and
 * forward to these.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of values between a minimum and a maximum, over an X range of maxX points. setPoints gives
 * the whole line; setValue and addValue append to it, dropping the oldest past maxX.
 */
public class MathCurveView extends View {
    /**
     * Oldest value first; a value's index is its X slot.
     */
    private final List<Float> points = new ArrayList<>();
    private long minValue = 0;
    private long maxValue = 100;
    private int maxX = 50;
    private boolean showAxis = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MathCurveView(Context context) {
        this(context, null);
    }

    public MathCurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void setPoints(List<Float> values) {
        points.clear();
        points.addAll(values);
        invalidate();
    }

    /**
     * Returns the live list, so a change made through it shows at the next draw.
     */
    public List<Float> getPoints() {
        return points;
    }

    public void addValue(float value) {
        points.add(value);
        // setMaxX doesn't trim, so after the limit is lowered, the next add drops all the surplus
        // points at once.
        while (points.size() > maxX) {
            points.remove(0);
        }
        invalidate();
    }

    public void setValue(float value) {
        addValue(value);
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
        invalidate();
    }

    public void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public long getMaxValue() {
        return maxValue;
    }

    public void setMinValue(long minValue) {
        this.minValue = minValue;
        invalidate();
    }

    public long getMinValue() {
        return minValue;
    }

    /**
     * longValue drops any fraction, so 99.9 gives a maximum of 99.
     */
    public void setMaxPoint(BigDecimal maxPoint) {
        setMaxValue(maxPoint.longValue());
    }

    public void addPoint(BigDecimal point) {
        addValue(point.floatValue());
    }

    public void setMaxCounts(int maxCounts) {
        setMaxX(maxCounts);
    }

    /** With the axis, a base line runs under the curve. */
    public void setShowAxis(boolean showAxis) {
        this.showAxis = showAxis;
        invalidate();
    }

    /** Rounds the curve's ends and joins. */
    public void setBottomRound(boolean round) {
        paint.setStrokeCap(round ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        paint.setStrokeJoin(round ? Paint.Join.ROUND : Paint.Join.MITER);
        invalidate();
    }

    /** This curve draws one series, so there is no second one to show or hide. */
    public void setShowSecondary(boolean showSecondary) {
    }

    public void setCurveColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A line needs two points, and a range of zero or less would divide by zero or turn the
        // scale upside down.
        if (points.size() < 2 || maxValue <= minValue) {
            return;
        }
        // maxX points leave maxX - 1 gaps, so width 490 with maxX 50 gives a step of 10. Math.max
        // keeps a maxX of 0 or 1 from dividing by zero.
        float stepX = getWidth() / (float) Math.max(1, maxX - 1);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float ratio = (points.get(i) - minValue) / (float) (maxValue - minValue);
            // With min 0 and max 100, a value of 25 gives a ratio of 0.25 and sits three quarters
            // of the way down; 150 is clamped to the top edge.
            float y = getHeight() * (1 - Math.max(0, Math.min(1, ratio)));
            if (i == 0) {
                path.moveTo(0, y);
            } else {
                path.lineTo(i * stepX, y);
            }
        }
        canvas.drawPath(path, paint);
        if (showAxis) {
            // The base line uses the curve's paint, so it has the same colour, width and caps.
            canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
        }
    }
}
