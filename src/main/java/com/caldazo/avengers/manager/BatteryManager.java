/*
 * Samples the device battery in two independent ways and hands the readings to registered
 * listeners. The timed path starts in handleMessage, which routes codes 1001 and 1998 to
 * dispatchBatteryInfo. That method posts a reading from readBatteryInfo as update 2001 and queues
 * the next 1001 after interval, and handleUpdate then calls onRecord and adds a throttled
 * percentage to history. Separately, start registers batteryReceiver, so every
 * ACTION_BATTERY_CHANGED broadcast reaches onUpdate directly. history exists only after
 * start(Looper), and both paths do nothing while listeners is still null.
 */
package com.caldazo.avengers.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Message;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.model.MarvelModel;

import java.util.ArrayList;
import java.util.List;

public class BatteryManager extends BaseManager {

    /**
     * onUpdate fires from the broadcast receiver on each battery change, while onRecord fires from
     * the timed sampling in handleUpdate.
     */
    public interface BatteryListener {
        void onUpdate(MarvelModel.BatteryInfo info);
        void onRecord(MarvelModel.BatteryInfo info);
    }

    private Context context;
    /**
     * Starting at 0 makes the first 2001 update always record, because the current time minus 0 is
     * far more than four minutes.
     */
    private long lastRecordTime = 0;
    /**
     * Whole battery percentages, oldest first, capped at 100 entries; created only in
     * start(Looper), so handleUpdate needs that call first.
     */
    private List<Integer> history;
    private List<BatteryListener> listeners;

    public BatteryManager(Context context) {
        this.context = context;
    }

    /**
     * registerReceiver with a null receiver just returns the current sticky ACTION_BATTERY_CHANGED
     * intent without registering anything. Any exception is swallowed, so the caller always gets a
     * BatteryInfo, possibly with every field left at its default.
     */
    public static MarvelModel.BatteryInfo readBatteryInfo() {
        MarvelModel.BatteryInfo info = new MarvelModel.BatteryInfo();
        try {
            Intent batteryInfo = BaseApplication.getInstance().getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryInfo != null && batteryInfo.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                info.level = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
                info.scale = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 0);
                info.plugged = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
                info.health = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_HEALTH, android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN);
                info.status = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_UNKNOWN);
                info.voltage = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 0);
                // The extra is in tenths of a degree Celsius, and integer division truncates: 345
                // becomes 34.
                info.temperature = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                // Float division: level 3 with scale 4 gives 0.75. A scale of 0 yields infinity or
                // NaN rather than an exception.
                info.percent = (float) info.level / info.scale;
            }
        } catch (Exception ignore) {
        }
        return info;
    }

    private void dispatchBatteryInfo() {
        // Returning here without queuing another 1001 is what ends the periodic sampling once the
        // manager leaves RUNNING.
        if (status != BaseManager.Status.RUNNING) {
            return;
        }
        MarvelModel.BatteryInfo info = readBatteryInfo();
        if (info != null) {
            sendUpdateMessage(2001, 0, info);
        }
        // Message 1001 comes back through handleMessage to this method after interval, so sampling
        // repeats.
        sendDelayedMessage(1001, interval);
    }

    @Override
    public void start() {
        super.start();
        // Uses the context passed to the constructor; each broadcast then goes to onUpdate
        // regardless of the timed loop.
        context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void start(Looper looper) {
        super.start(looper);
        history = new ArrayList<>();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
            case 1998:
                dispatchBatteryInfo();
                 break;
        }
    }

    public void addListener(BatteryManager.BatteryListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public List<Integer> getHistory() {
        return history;
    }

    @Override
    protected void handleUpdate(Message msg) {
        // With no listeners, the sample is not added to history either.
        if (listeners == null) {
            return;
        }
        switch (msg.what) {
            case 2001:
                for (BatteryListener l: listeners) {
                    l.onRecord((MarvelModel.BatteryInfo) msg.obj);
                }
                // keep at most one history sample every four minutes
                if (System.currentTimeMillis() - lastRecordTime >= 4 * 60 * 1000) {
                    lastRecordTime = System.currentTimeMillis();
                    MarvelModel.BatteryInfo info = (MarvelModel.BatteryInfo) msg.obj;
                    // Stored as a truncated whole percent, so percent 0.75 gives 75. With samples
                    // at least four minutes apart, a full list of 100 spans at least 396 minutes.
                    history.add((int) (100 * info.percent));
                    if (history.size() > 100) {
                        history.remove(0);
                    }
                }
                break;
        }
    }

    public void removeListener(BatteryManager.BatteryListener listener) {
        // List.remove drops only the first matching entry; a listener added twice through
        // addListener stays registered once.
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent batteryInfo) {
            // Broadcasts that arrive before the first addListener call are dropped.
            if (listeners == null) {
                return;
            }
            if (batteryInfo.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // Fills the same fields as readBatteryInfo, but from the delivered intent, and
                // gives each listener the new object.
                MarvelModel.BatteryInfo info = new MarvelModel.BatteryInfo();
                info.level = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
                info.scale = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 0);
                info.plugged = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
                info.health = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_HEALTH, android.os.BatteryManager.BATTERY_HEALTH_UNKNOWN);
                info.status = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_UNKNOWN);
                info.voltage = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_VOLTAGE, 0);
                info.temperature = batteryInfo.getIntExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                info.percent = (float) info.level / info.scale;
                for (BatteryListener l: listeners) {
                    l.onUpdate(info);
                }
            }
        }
    };
}
