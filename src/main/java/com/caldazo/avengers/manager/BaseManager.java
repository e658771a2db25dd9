package com.caldazo.avengers.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A manager samples on its own looper (handleMessage) and hands results to the main looper
 * (handleUpdate). Message 1998 asks for a sample now; 1001 is the periodic one.
 */
public abstract class BaseManager {
    public enum Status {
        IDLE, RUNNING
    }

    protected Status status = Status.IDLE;
    protected long interval = 2000;
    private Handler workHandler;
    private Handler mainHandler;

    public void start(Looper looper) {
        workHandler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                BaseManager.this.handleMessage(msg);
            }
        };
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleUpdate(msg);
            }
        };
    }

    public void start() {
        status = Status.RUNNING;
        refresh();
    }

    public void setUpdateInterval(long interval) {
        this.interval = interval;
    }

    /** Samples now and restarts the periodic chain from here. */
    public void refresh() {
        workHandler.removeMessages(1001);
        workHandler.sendEmptyMessage(1998);
    }

    protected void sendUpdateMessage(int what, int delay, Object obj) {
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(what, obj), delay);
    }

    protected void sendDelayedMessage(int what, long delay) {
        workHandler.sendEmptyMessageDelayed(what, delay);
    }

    protected abstract void handleMessage(Message msg);

    protected abstract void handleUpdate(Message msg);
}
