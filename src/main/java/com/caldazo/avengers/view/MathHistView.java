/*
 * Draws up to maxCount bars in equal slots across the width. Each bar is half a slot wide and
 * centred in its slot. Heights are scaled so the largest point reaches the top.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Bars for the newest maxCount points, scaled to the largest of them. The start offset is the time
 * of the first bar.
 */
public class MathHistView extends View {
    private final List<Integer> points = new ArrayList<>();
    private int maxCount = 15;
    private long startOffset = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MathHistView(Context context) {
        this(context, null);
    }

    public MathHistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    public void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    public void setPoints(List<Integer> values) {
        points.clear();
        // With 20 values and maxCount 15, indices 5 to 19 are kept; a shorter list is kept whole.
        points.addAll(values.subList(Math.max(0, values.size() - maxCount), values.size()));
        invalidate();
    }

    public List<Integer> getPoints() {
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starting at 1 keeps all-zero or empty points from dividing by zero; zero values then
        // draw as flat bars.
        int max = 1;
        for (int p : points) {
            max = Math.max(max, p);
        }
        float slot = getWidth() / (float) Math.max(1, maxCount);
        for (int i = 0; i < points.size(); i++) {
            float top = getHeight() * (1 - points.get(i) / (float) max);
            // The bar is inset by a quarter slot on each side, so with a slot of 40 it spans 10 to
            // 30 inside its slot.
            canvas.drawRect(i * slot + slot / 4, top, (i + 1) * slot - slot / 4, getHeight(), paint);
        }
    }
}
