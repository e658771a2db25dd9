/*
 * Draws a round button whose background is an outer oval with a smaller inner oval inset by the
 * padding, and the inner oval switches color while pressed. The constructor reads colors, padding
 * and an optional icon from XML attributes, with theme colors as fallbacks, and then builds the
 * background. onDraw paints the optional centered text and then the optional icon, scaled down to
 * fit inside the inner circle. setColors and setPadding rebuild the whole background, while
 * setText and setIcon only store the value and redraw.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.res.R;
import com.caldazo.walkr.util.ViewUtils;

public class FloatCircleView extends View {

    private int innerNormalColor;
    private int innerPressColor;
    private int outerColor;
    private Bitmap icon;
    private String text;
    /**
     * Inset in pixels on every side of the inner circle; drawIcon also uses it to limit the icon
     * size.
     */
    private int padding; // outer padding
    private Paint textPaint; // text paint
    private Rect textBounds; // text bound
    private Rect iconSrcRect; // icon source rect
    private Rect iconDstRect; // icon destination rect

    public FloatCircleView(Context context) {
        this(context, null);
    }

    public FloatCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes missing from the layout fall back to a 2dp padding and to colors taken from
        // ThemeHelper.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatCircleView);
        padding = a.getDimensionPixelOffset(R.styleable.FloatCircleView_circle_padding, ViewUtils.dpToPx(2, context));
        outerColor = a.getColor(R.styleable.FloatCircleView_color_outer, ThemeHelper.getTransColor(context));
        innerNormalColor = a.getColor(R.styleable.FloatCircleView_color_inner_normal, ThemeHelper.getPrimaryColor(context));
        innerPressColor = a.getColor(R.styleable.FloatCircleView_color_inner_press, ThemeHelper.getDarkColor(context));

        // A result of 0 means no icon attribute was given, so icon stays null and drawIcon draws
        // nothing.
        int iconRes = a.getResourceId(R.styleable.FloatCircleView_circle_icon, 0);
        a.recycle();

        if (iconRes != 0) {
            setIcon(iconRes);
        }

        // Set the paint used to draw the text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(ViewUtils.dpToPx(12, getContext()));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.LEFT);

        textBounds = new Rect();
        iconDstRect = new Rect();
        iconSrcRect = new Rect();

        // Runs last so that the colors and padding read above are already set when the drawables
        // are built.
        applyBackground();
    }

    /**
     * Set the colors of inner and outer circle.
     *
     * @param innerNormal The inner color in normal state.
     * @param innerPress  The inner color in press state.
     * @param outer       The outer color.
     */
    public void setColors(int innerNormal, int innerPress, int outer) {
        innerNormalColor = innerNormal;
        innerPressColor = innerPress;
        outerColor = outer;

        // The oval drawables take their colors when they are created, so changing the fields alone
        // would not change what is shown; a new background has to be built.
        applyBackground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The text is drawn first, so the icon covers the text wherever they overlap.
        drawText(canvas);
        drawIcon(canvas);
    }


    /**
     * Set the icon of the button.
     *
     * @param resId The resource ID of the icon.
     */
    public void setIcon(int resId) {
        BitmapFactory.Options bmfOptions = new BitmapFactory.Options();
        // inMutable only exists from Honeycomb on; on older releases the bitmap is decoded with
        // default options.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bmfOptions.inMutable = true;
        }
        // decodeResource returns null if the data cannot be decoded, and drawIcon then skips the
        // icon.
        icon = BitmapFactory.decodeResource(getResources(), resId, bmfOptions);

        invalidate();
    }

    /**
     * Set padding of inner circle.
     *
     * @param padding The padding of the inner circle.
     */
    public void setPadding(int padding) {
        this.padding = padding;
        // This overload only sets the inset of the inner circle and rebuilds the background; it
        // does not change the View's own content padding.
        applyBackground();
    }

    private Drawable createCircleDrawable(int color) {
        Drawable drawable = new ShapeDrawable(new OvalShape());
        ((ShapeDrawable) drawable).getPaint().setColor(color);
        return drawable;
    }

    private void applyBackground() {
        // Layer 0 fills the bounds and layer 1 is inset by padding on all four sides, so a 48x48
        // view with padding 4 gets an inner circle 40 pixels across.
        Drawable[] drawArray = {createCircleDrawable(outerColor), createStateDrawable()};
        LayerDrawable layerDrawable = new LayerDrawable(drawArray);
        layerDrawable.setLayerInset(1, padding, padding, padding, padding);

        //noinspection deprecation
        setBackgroundDrawable(layerDrawable);
    }

    private void drawText(Canvas canvas) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centers the text vertically. top is negative and bottom positive, so with height 100,
        // top -12 and bottom 4: (100 - 4 - 12) / 2 + 12 = 54, and the glyph box spans 42 to 58,
        // centered on 50.
        int baseline = (getHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        // Draw the string with proper locations
        canvas.drawText(text, (getWidth() - textBounds.width()) / 2, baseline, textPaint);
    }

    private Drawable createStateDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        // A StateListDrawable uses the first state that matches, and the empty state set matches
        // anything, so the pressed entry must be added first.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createCircleDrawable(innerPressColor));
        drawable.addState(new int[]{}, createCircleDrawable(innerNormalColor));

        return drawable;
    }

    private void drawIcon(Canvas canvas) {
        if (icon == null) {
            return;
        }

        int x = icon.getWidth();
        int y = icon.getHeight();
        // The longer side of the icon is capped at two thirds of the inner width. For example,
        // width 120 and padding 6 give 108 / 1.5 = 72.
        int maxLength = (int) ((getWidth() - padding * 2) / 1.5);
        int rX = x;
        int rY = y;

        // Only the longer side is reduced to the cap, and the other side is scaled to keep the
        // aspect ratio: 96x48 with a cap of 72 becomes 72x36. Icons smaller than the cap keep
        // their own size and are never enlarged.
        if (x >= y) {
            if (x > maxLength) {
                rX = maxLength;
                rY = (int) ((float) y * rX / x);
            }
        } else {
            if (y > maxLength) {
                rY = maxLength;
                rX = (int) ((float) x * rY / y);
            }
        }

        // Centers the scaled destination rectangle in the view.
        iconDstRect.left = (getWidth() - rX) / 2;
        iconDstRect.top = (getHeight() - rY) / 2;
        iconDstRect.right = iconDstRect.left + rX;
        iconDstRect.bottom = iconDstRect.top + rY;

        // The source is always the whole bitmap, so the icon is scaled rather than cropped.
        iconSrcRect.left = 0;
        iconSrcRect.top = 0;
        iconSrcRect.right = icon.getWidth();
        iconSrcRect.bottom = icon.getHeight();

        canvas.drawBitmap(icon, iconSrcRect, iconDstRect, null);
    }

    /**
     * Set the text drawn on the button.
     *
     * @param text The text which will be showed on the button.
     */
    public void setText(String text) {
        this.text = text;
        invalidate();
    }
}
