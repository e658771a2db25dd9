/*
 * Turns the first three inflated children into one-of-three buttons. A tap on child i selects
 * Position i, dims the other children to 40% alpha and calls the listener. setSelected follows the
 * choice too, so state-list drawables on the children change with it.
 */
package com.caldazo.avengers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Three side-by-side choices, the layout's three children; a tap picks one and reports it.
 */
public class ThreeSwitcher extends LinearLayout {
    public enum Position {
        LEFT, MIDDLE, RIGHT
    }

    public interface OnStateChangeListener {
        void onStateChange(Position position);
    }

    private Position position = Position.LEFT;
    private OnStateChangeListener listener;

    public ThreeSwitcher(Context context) {
        this(context, null);
    }

    public ThreeSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Needs at least three children after inflation, since each of the first three gets a
        // click listener.
        for (int i = 0; i < 3; i++) {
            final Position p = Position.values()[i];
            getChildAt(i).setOnClickListener(v -> {
                setPosition(p);
                if (listener != null) {
                    listener.onStateChange(p);
                }
            });
        }
        // Applies the stored position to the new children: LEFT by default, or one set before
        // inflation finished.
        setPosition(position);
    }

    /**
     * Doesn't call the listener, so only taps report a change.
     */
    public void setPosition(Position position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position.ordinal());
            getChildAt(i).setAlpha(i == position.ordinal() ? 1f : 0.4f);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }
}
