/*
 * Draws a stroked ring in two passes: first a faint full-circle track, then the progress arc over
 * it. The stroke's width is the gap between the two radii, and it is centred between them. Only
 * setAngle and reset redraw at once; a change from setStart, setRadii or setProgressColor shows at
 * the next draw.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise from the start angle over the given angle (0 to 360).
 */
public class MathCircleView extends View {
    /**
     * Degrees clockwise from three o'clock, as Canvas.drawArc counts them, so 270 starts the arc
     * at the top.
     */
    private int start = 270;
    private float angle = 0;
    private int outerRadius = 0;
    private int innerRadius = 0;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MathCircleView(Context context) {
        this(context, null);
    }

    public MathCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.WHITE);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setRadii(int outer, int inner) {
        outerRadius = outer;
        innerRadius = inner;
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void reset() {
        angle = 0;
        invalidate();
    }

    public void setAngle(float angle, boolean animate) {
        // Clamped to 0..360, so 400 draws a full ring and -10 an empty one.
        this.angle = Math.max(0, Math.min(360, angle));
        invalidate();
    }

    public void setProgress(float angle, boolean animate) {
        setAngle(angle, animate);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no radii set on a 200x120 view, outer is 60 and inner is 45, so the stroke is 15
        // and is centred on r = 52.5.
        int outer = outerRadius > 0 ? outerRadius : Math.min(getWidth(), getHeight()) / 2;
        int inner = innerRadius > 0 ? innerRadius : outer * 3 / 4;
        float stroke = outer - inner;
        float r = inner + stroke / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
        trackPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        canvas.drawArc(oval, start, angle, false, progressPaint);
    }
}
