package com.caldazo.walkr.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A card container that slides its card out sideways and then takes no more room.
 */
public class WalkrSwipeLayout extends FrameLayout {
    public WalkrSwipeLayout(Context context) {
        super(context);
    }

    public WalkrSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void dismiss() {
        animate().translationX(getWidth()).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }).start();
    }
}
