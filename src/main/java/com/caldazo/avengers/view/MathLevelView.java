/*
 * Draws a framed box and fills it from the bottom by a percent of the space inside the frame. The
 * frame is stroked half its width in from each edge, so the whole line stays inside the view. The
 * fill starts a full stroke width in, so it doesn't cover the frame.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery-like box filled from the bottom up to the percent.
 */
public class MathLevelView extends View {
    private float percent = 0;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MathLevelView(Context context) {
        this(context, null);
    }

    public MathLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        innerPaint.setColor(Color.WHITE);
    }

    public void setInnerColor(int color) {
        innerPaint.setColor(color);
        invalidate();
    }

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        // Clamping keeps the fill within the frame.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = framePaint.getStrokeWidth();
        canvas.drawRect(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2, framePaint);
        // With stroke 4, height 104 and percent 25, the inner height is 96 and top = 4 + 96 × 0.75
        // = 76, leaving a 24-pixel fill.
        float top = stroke + (getHeight() - 2 * stroke) * (1 - percent / 100);
        canvas.drawRect(stroke, top, getWidth() - stroke, getHeight() - stroke, innerPaint);
    }
}
