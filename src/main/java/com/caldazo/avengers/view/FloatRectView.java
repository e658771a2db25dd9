/*
 * Draws a padded rounded-rectangle frame: an outer rounded rectangle fills the view and an inner
 * one is inset by the padding on every side. Radius and padding come only from XML attributes and
 * default to 0. Both paint colors start from ThemeHelper, and setColors can change them at any
 * time.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.res.R;
public class FloatRectView extends View {

    private Paint outerPaint;
    private Paint innerPaint;
    private RectF outerRect;
    private RectF innerRect;
    private int radius;
    private int padding;

    public FloatRectView(Context context) {
        this(context, null);
    }

    public FloatRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatRectView);
        // With the defaults of 0 the corners are square and the inner rectangle covers the outer
        // one completely.
        radius = a.getDimensionPixelOffset(R.styleable.FloatRectView_rect_radius, 0);
        padding = a.getDimensionPixelOffset(R.styleable.FloatRectView_rect_padding, 0);
        a.recycle();

        innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        innerPaint.setColor(ThemeHelper.getPrimaryColor(context));

        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(ThemeHelper.getTransColor(context));

        outerRect = new RectF();
        innerRect = new RectF();
    }

    public void setColors(int inner, int outer) {
        innerPaint.setColor(inner);
        outerPaint.setColor(outer);

        // The paints are read at draw time, so changing their colors and calling invalidate is
        // enough.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both rectangles are rebuilt on every draw, so they follow any change in the view's size.
        outerRect.left = 0;
        outerRect.top = 0;
        outerRect.right = getWidth();
        outerRect.bottom = getHeight();

        innerRect.left = padding;
        innerRect.top = padding;
        innerRect.right = getWidth() - padding;
        innerRect.bottom = getHeight() - padding;

        canvas.drawRoundRect(outerRect, radius, radius, outerPaint);
        // Reducing the corner radius by the padding keeps the inner corners concentric with the
        // outer ones; radius 16 with padding 4 gives an inner radius of 12.
        canvas.drawRoundRect(innerRect, radius - padding, radius - padding, innerPaint);
    }
}
