/*
 * Records CPU, memory and battery data while the service lives. Manager callbacks update the
 * floating views, warnings, widgets and notification on every reading. Database rows are limited
 * to one every 4 minutes per kind. Each row travels as ContentValues in a message to a handler on
 * a background HandlerThread, and the message code there picks the table. onCreate builds the
 * thread, listeners, database, handler, EventBus registration and screen receiver. onDestroy
 * undoes them, closing the database on the service thread after queued inserts.
 */
package com.caldazo.avengers.service;

import android.app.Notification;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.DeviceHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.PromptHelper;
import com.caldazo.avengers.helper.WidgetViews;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.manager.FloatingDesktopManager;
import com.caldazo.avengers.manager.FloatingStatusManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.manager.TempWarning;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.library.utils.ContextUtils;
import com.caldazo.library.utils.NotificationUtils;
import com.caldazo.resource.R;
import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Service for lifetime recording of CPU/Ram/Battery info
 *
 */
public class MarvelService extends Service {

    /**
     * Bound to the background looper; stays null when onCreate returns early.
     */
    private ServiceHandler handler;
    private HandlerThread thread;
    /**
     * Closed on the service thread in onDestroy, after inserts already queued.
     */
    private DatabaseHelper dbHelper;
    private SQLiteDatabase database;

    private MarvelReceive receiver;

    /**
     * Every caller passes 0 delay; what selects the table in ServiceHandler and obj must be the
     * ContentValues row.
     */
    private void sendMessage(int what, int delayInMillis, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessageDelayed(msg, delayInMillis);
    }

    /**
     * Timestamps start at 0, so the first qualifying callback saves at once and also runs the
     * first expiry cleanup.
     */
    private CpuManager.CpuDataListener cpuListener = new CpuManager.CpuDataListener() {
        private long lastTempSaveTime = 0;
        private long lastFreqSaveTime = 0;
        private long lastDayTime = 0;

        @Override
        public void onTempChange(int temp, boolean changed) {
            // Unchanged readings do nothing here, not even a throttled save.
            if (changed) {
                String t = FormatUtils.formatTemperature(temp);
                FloatingDesktopManager.getInstance().updateCpu(t);
                FloatingStatusManager.getInstance().updateCpu(t);
                TempWarning.showTempWarning(temp, 0);
                PromptHelper.updateAllWidgets(getApplicationContext());
                updateNotification();
                long now = System.currentTimeMillis();
                // 4 minutes is 240000 ms: after a save at time T, a change at T+3min is shown but
                // not stored, one at T+4min is stored.
                if (now - lastTempSaveTime >= 4 * 60 * 1000) {
                    lastTempSaveTime = now;
                    ContentValues cv = new ContentValues();
                    cv.put("time", FormatUtils.toUtcTime(System.currentTimeMillis()));
                    cv.put("temp", temp);
                    String packageName = AppUtils.getForegroundPackageName(getApplicationContext());
                    if (packageName != null) {
                        cv.put("package", packageName);
                    }
                    // Code 1001 routes this row to the cpu_temp table.
                    sendMessage(1001, 0, cv);

                    // Checked only when a temperature row is saved, so cleanup runs at most once
                    // per 24 hours (86400000 ms) and waits for such a save.
                    if (now - lastDayTime > 24 * 60 * 60 * 1000) {
                        lastDayTime = now;
                        // Runs directly in this callback rather than through the handler.
                        dbHelper.deleteExpiredRecords();
                    }
                }
            }
        }

        @Override
        public void onFreqChange(List<Integer> freqList) {
            // Throttled on its own timestamp and not gated by any change flag, so frequency rows
            // keep their 4 minute pace independently of temperature.
            if (System.currentTimeMillis() - lastFreqSaveTime >= 4 * 60 * 1000) {
                lastFreqSaveTime = System.currentTimeMillis();
                StringBuilder freq = new StringBuilder();
                for (Integer f : freqList) {
                    // Same trailing-comma format as the job's frequency rows, e.g. "1200,800,".
                    freq.append(f).append(",");
                }
                ContentValues cv = new ContentValues();
                cv.put("time", FormatUtils.toUtcTime(System.currentTimeMillis()));
                cv.put("freq", freq.toString());
                String packageName = AppUtils.getForegroundPackageName(getApplicationContext());
                if (packageName != null) {
                    cv.put("package", packageName);
                }
                // Code 1002 routes to the cpu_ferq table.
                sendMessage(1002, 0, cv);
            }
        }
    };

    private MemoryManager.MemoryListener memoryListener = new MemoryManager.MemoryListener() {
        private long lastSaveTime = 0;
        // 0 means not yet read; it is fetched on the first update and re-fetched while it stays 0.
        private long totalMemory = 0;

        @Override
        public void onUpdate(long availMem) {
            if (totalMemory == 0) {
                totalMemory = MemoryManager.getTotalMemory();
            }
            // Truncated used percentage: total 8000, available 2000 gives 75.
            int percent = (int) ((totalMemory - availMem) / (float) totalMemory * 100);
            FloatingDesktopManager.getInstance().updateRam(String.valueOf(percent) + "%");
            FloatingStatusManager.getInstance().updateRam(String.valueOf(percent) + "%");

            // The views update on every callback; only the stored row is throttled.
            if (System.currentTimeMillis() - lastSaveTime >= 4 * 60 * 1000) {
                lastSaveTime = System.currentTimeMillis();
                ContentValues cv = new ContentValues();
                cv.put("time", FormatUtils.toUtcTime(System.currentTimeMillis()));
                cv.put("avail", availMem);
                // Code 1004 routes to the memory table.
                sendMessage(1004, 0, cv);
            }
        }
    };

    private BatteryManager.BatteryListener batteryListener = new BatteryManager.BatteryListener() {
        private long lastSaveTime = 0;

        // Only refreshes the notification; views and storage are handled in onRecord.
        @Override
        public void onUpdate(MarvelModel.BatteryInfo info) {
            updateNotification();
        }

        @Override
        public void onRecord(MarvelModel.BatteryInfo info) {
            // A null reading is ignored entirely, leaving views and throttle untouched.
            if (info == null) {
                return;
            }
            String t = FormatUtils.formatTemperature(info.temperature);
            FloatingDesktopManager.getInstance().updateBat(t);
            FloatingStatusManager.getInstance().updateBat(t);
            TempWarning.showTempWarning(info.temperature, 1);

            if (System.currentTimeMillis() - lastSaveTime >= 4 * 60 * 1000) {
                lastSaveTime = System.currentTimeMillis();
                ContentValues cv = new ContentValues();
                cv.put("time", FormatUtils.toUtcTime(System.currentTimeMillis()));
                cv.put("level", info.level);
                cv.put("temp", info.temperature);
                // Code 1003 routes to the battery table.
                sendMessage(1003, 0, cv);
                // Battery stats are refreshed only with each saved row, so at most every 4
                // minutes.
                DeviceHelper.updateBatteryStats();
            }
        }
    };

    /**
     * Called from CPU changes, battery updates and onStartCommand: when notifications are enabled
     * it posts a foreground notification, otherwise it leaves the foreground state and removes the
     * notification.
     */
    private void updateNotification() {
        if (BaseApplication.getInstance().getPreferenceStore().isNotifyEnabled()) {
            Context context = getApplicationContext();
            String label = ContextUtils.getAppName(getApplicationContext()) + " " + getString(R.string.notify_ongoing_title);
            // Reads CPU temperature, used RAM and battery afresh instead of using the triggering
            // callback's value.
            String content = getString(R.string.notify_content_cpu) + " " + FormatUtils.formatTemperature(CpuManager.getCpuTemp())
                    + " | " + getString(R.string.notify_content_ram) + " " + MemoryManager.getUsedPercent(context) + "%"
                    + " | " + getString(R.string.notify_content_battery) + " " + FormatUtils.formatTemperature(BatteryManager.readBatteryInfo().temperature);
            Notification notification = NotificationUtils.createNotification(context, content, label, WidgetViews.createActivityPendingIntent(context, "CPU_OPEN_MARVEL"), ContextUtils.getBitmap(context, R.drawable.logo_marvel), R.drawable.logo_notification, true);
            // Reusing id 100 replaces the previous notification rather than adding another.
            startForeground(100, notification);
        } else {
            stopForeground(true);
        }
    }

    /**
     * Gives in-process bound clients direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public MarvelService getService() {
            return MarvelService.this;
        }
    }

    /**
     * Runs on the background looper so inserts stay off the main thread; codes other than 1001 to
     * 1004 are ignored.
     */
    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                database.insert("cpu_temp", null, (ContentValues) msg.obj);
            } else if (msg.what == 1002) {
                database.insert("cpu_ferq", null, (ContentValues) msg.obj);
            } else if (msg.what == 1003) {
                database.insert("battery", null, (ContentValues) msg.obj);
            } else if (msg.what == 1004) {
                database.insert("memory", null, (ContentValues) msg.obj);
            }
        }
    }

    /**
     * Null if onCreate stopped early.
     */
    public DatabaseHelper getDbHelper() {
        return dbHelper;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder; all return the same service instance.
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Started before the early-exit checks, so onDestroy can always quit it.
        thread = new HandlerThread("service_thread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        Looper serviceLooper = thread.getLooper();
        // Without the application or its CPU manager nothing can be observed, so the service stops
        // with handler and receiver still null.
        if (BaseApplication.getInstance() == null || BaseApplication.getInstance().getCpuManager() == null) {
            stopSelf();
            return;
        }
        // Any failure while adding listeners or opening the database stops the service; listeners
        // added before the failure are still removed in onDestroy.
        try {
            BaseApplication.getInstance().getCpuManager().addListener(cpuListener);
            BaseApplication.getInstance().getBatteryManager().addListener(batteryListener);
            BaseApplication.getInstance().getRamManager().addListener(memoryListener);

            dbHelper = new DatabaseHelper(getBaseContext());
            database = dbHelper.getWritableDatabase();
        } catch (Throwable ignored) {
            stopSelf();
            return;
        }

        handler = new ServiceHandler(serviceLooper);

        // Restores each floating view whose switch is already on when the service starts.
        if (FloatingDesktopManager.isSwitchOn()) {
            FloatingDesktopManager.getInstance().requestPosition();
        }

        if (FloatingStatusManager.isSwitchOn()) {
            FloatingStatusManager.getInstance().requestPosition();
        }

        // Events posted to the default EventBus reach onEventMainThread on the main thread.
        EventBus.getDefault().register(this);
        
        // Listens for screen on and off; receiver is unregistered in onDestroy only when it was
        // set here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        receiver = new MarvelReceive();
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Each listener is removed from the same manager it was added to in onCreate. What an
        // early return in onCreate left unset is skipped.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getCpuManager() != null) {
            BaseApplication.getInstance().getCpuManager().removeListener(cpuListener);
            BaseApplication.getInstance().getBatteryManager().removeListener(batteryListener);
            BaseApplication.getInstance().getRamManager().removeListener(memoryListener);
        }
        if (handler != null) {
            // Inserts still queued run first; the database then closes on the service thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dbHelper.close();
                }
            });
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // quitSafely lets already-queued messages, including the close runnable posted above,
        // finish before the looper stops.
        thread.quitSafely();
    }

    /**
     * For the two switch events data is a Boolean that shows or hides the view; theme, style and
     * transparency events restyle or refresh the matching view.
     */
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.FLOAT_DESKTOP_SWITCH) {
            if ((Boolean) event.data) {
                FloatingDesktopManager.getInstance().requestPosition();
            } else {
                FloatingDesktopManager.getInstance().requestHide();
            }
        } else if (event.type == EventBusHelper.Type.FLOAT_STATUS_SWITCH) {
            if ((Boolean) event.data) {
                FloatingStatusManager.getInstance().requestPosition();
            } else {
                FloatingStatusManager.getInstance().requestHide();
            }
        } else if (event.type == EventBusHelper.Type.THEME_SWITCH) {
            FloatingDesktopManager.getInstance().requestStyle();
        } else if (event.type == EventBusHelper.Type.FLOAT_DESKTOP_STYLE) {
            FloatingDesktopManager.getInstance().requestTypeRefresh();
        } else if (event.type == EventBusHelper.Type.FLOAT_STATUS_STYLE) {
            FloatingStatusManager.getInstance().requestTypeRefresh();
        } else if (event.type == EventBusHelper.Type.FLOAT_STATUS_TRANS) {
            FloatingStatusManager.getInstance().requestStyle();
        } else if (event.type == EventBusHelper.Type.FLOAT_DESKTOP_TRANS) {
            FloatingDesktopManager.getInstance().requestStyle();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start request re-applies the notification setting, then returns the base class's
        // start mode.
        updateNotification();
        return super.onStartCommand(intent, flags, startId);
    }
}
