/*
 * Lives in its own overlay window: show and hide add and remove it through the WindowManager, and
 * setPosition moves that window by its layout params. Touches pass through onInterceptTouchEvent,
 * which records where a gesture starts and takes it over once it moves past the touch slop;
 * onTouchEvent then moves the window with the finger.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * An overlay window holding one content view. A drag moves it (only sideways with
 * DIRECTION_TOP, which keeps it on the top edge) and reports the new position; a tap goes
 * through to the content.
 */
public class FloatingView extends FrameLayout {
    public enum MoveDirection {
        DIRECTION_ALL, DIRECTION_TOP
    }

    public interface MoveListener {
        void onMove(int x, int y);
    }

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private MoveListener moveListener;
    private MoveDirection moveDirection = MoveDirection.DIRECTION_ALL;
    private boolean shown = false;
    private float downX;
    private float downY;
    private int startX;
    private int startY;
    private boolean dragging;

    public FloatingView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // TYPE_APPLICATION_OVERLAY windows need the draw-over-other-apps permission;
        // FLAG_NOT_FOCUSABLE leaves key input to the windows behind.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        // Top-start gravity makes x and y offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.START;
        setLayoutParams(params);
    }

    public void setContentView(View view) {
        removeAllViews();
        addView(view);
    }

    public void setMoveListener(MoveListener listener) {
        this.moveListener = listener;
    }

    public void setMoveDirection(MoveDirection direction) {
        this.moveDirection = direction;
    }

    /**
     * Before show, the position is only stored, and it is used when the window is added.
     */
    public void setPosition(int x, int y) {
        params.x = x;
        params.y = y;
        if (shown) {
            windowManager.updateViewLayout(this, params);
        }
    }

    public void show() {
        // The shown flag keeps the view from being added twice or removed while it is not added.
        if (!shown) {
            windowManager.addView(this, params);
            shown = true;
        }
    }

    public void hide() {
        if (shown) {
            windowManager.removeView(this);
            shown = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so they stay steady while the window under the
                // finger moves.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once this returns true, the rest of the gesture goes to onTouchEvent and the
                // content gets a cancel; below the slop the gesture stays a tap for the content.
                dragging = Math.abs(event.getRawX() - downX) > slop || Math.abs(event.getRawY() - downY) > slop;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The new position is the start position plus the finger's travel: a window at x 100,
            // with the finger down at raw 300 and now at 340, goes to x 140.
            int x = startX + (int) (event.getRawX() - downX);
            int y = moveDirection == MoveDirection.DIRECTION_TOP ? startY : startY + (int) (event.getRawY() - downY);
            setPosition(x, y);
            if (moveListener != null) {
                moveListener.onMove(x, y);
            }
        }
        // Consumes every event so that the drag keeps receiving the gesture.
        return true;
    }
}
