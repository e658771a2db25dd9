/*
 * Draws a filled circle of one colour and, while setCheck(true) holds, a white ring inside it; the
 * colour comes from XML once and cannot change.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.res.R;

/**
 * A circle in its colour (the checkColor attribute), with a white ring while checked.
 */
public class CircleCheckView extends View {
    private final int checkColor;
    private boolean checked = false;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleCheckView);
        // The colour is grey when the layout sets no checkColor; recycle hands the TypedArray back
        // after reading.
        checkColor = a.getColor(R.styleable.CircleCheckView_checkColor, Color.GRAY);
        a.recycle();
    }

    public int getCheckColor() {
        return checkColor;
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
        // invalidate schedules onDraw so that the ring appears or goes.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The shared paint is left in stroke style after a checked draw, so fill style is set
        // again on every draw.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(checkColor);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        if (checked) {
            paint.setStyle(Paint.Style.STROKE);
            // A 100×80 view gives radius 40 and a ring centred at 28 px and 8 px thick, spanning
            // 24 to 32 px from the centre.
            paint.setStrokeWidth(radius / 5);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius * 0.7f, paint);
        }
    }
}
