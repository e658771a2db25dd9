/*
 * Abstract base activity that ties each screen to the MarvelService, the app-wide event bus and
 * the monitoring update rate. onCreate records the instance as the application's current activity,
 * applies the theme, lets the subclass build its views, registers for events, then starts and
 * binds the service. When the binder arrives, it posts SYNC_ALL. onResume and onPause switch the
 * CPU, battery and RAM managers between a fast and a slow interval. A THEME_SWITCH or TEMP_SWITCH
 * event releases the service and the bus, then relaunches the same concrete subclass.
 */
package com.caldazo.avengers.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.avengers.service.MarvelService;
import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.boat.manager.CpuInfoManager;
import com.caldazo.boat.manager.MemInfoManager;

import de.greenrobot.event.EventBus;

public abstract class MarvelActivity extends FragmentActivity {
    /**
     * Null until onServiceConnected runs, because binding completes asynchronously after onCreate
     * returns.
     */
    private MarvelService service;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((MarvelService.LocalBinder)binder).getService();
            // SYNC_ALL is posted only once the binder is in hand, so subscribers reacting to it
            // can already reach the database through getServiceHelper.
            EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.SYNC_ALL));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Returns null before the connection is established, so callers must check the result.
     */
    public DatabaseHelper getServiceHelper() {
        return service == null ? null : service.getDbHelper();
    }

    // Poll every 2s while in the foreground, every 10s otherwise.
    protected void setMonitoringActive(boolean active) {
        BaseApplication.getInstance().getPreferenceStore().setMonitorEnabled(active);

        // The one delay feeds both the managers' update interval and the INSTANCE singletons'
        // message duration. For example, active gives 2000 ms for all six calls.
        long monitorDelay = active ? 2000 : 10000;
        BaseApplication.getInstance().getCpuManager().setUpdateInterval(monitorDelay);
        BaseApplication.getInstance().getBatteryManager().setUpdateInterval(monitorDelay);
        BaseApplication.getInstance().getRamManager().setUpdateInterval(monitorDelay);
        CpuInfoManager.INSTANCE.setMessageDuration(monitorDelay);
        MemInfoManager.INSTANCE.setMessageDuration(monitorDelay);
        BatInfoManager.INSTANCE.setMessageDuration(monitorDelay);

        // Each manager is refreshed right after its interval changes. FLOAT_STATUS_TRANS is posted
        // only after all three refreshes.
        BaseApplication.getInstance().getCpuManager().refresh();
        BaseApplication.getInstance().getBatteryManager().refresh();
        BaseApplication.getInstance().getRamManager().refresh();

        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_STATUS_TRANS));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marks this instance as current. An instance replaced by a newer one returns early in
        // onPause.
        BaseApplication.getInstance().setActivity(this);
        ThemeHelper.applyTheme(this);
        initViews();

        // Registration doubles as the marker that this instance still owns its binding; onDestroy
        // and onEventMainThread both rely on it.
        EventBus.getDefault().register(this);

        // Starting the service before binding keeps it running under Android's started-service
        // rules when this activity later unbinds.
        startService(new Intent(MarvelActivity.this, MarvelService.class));
        bindService(new Intent(this, MarvelService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An instance that a switch event has already released is no longer registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            return;
        }

        unbindService(serviceConnection);
        EventBus.getDefault().unregister(this);
    }

    protected abstract void initViews();

    /**
     * Called by EventBus on the main thread for every posted Event. Types other than the two
     * switches are ignored here.
     */
    public void onEventMainThread(EventBusHelper.Event event) {
        // A theme or temperature switch restarts the activity so onCreate applies the new
        // settings. Unbinding happens here, so this instance's onDestroy then finds it
        // unregistered and returns early.
        if (event.type == EventBusHelper.Type.THEME_SWITCH || event.type == EventBusHelper.Type.TEMP_SWITCH) {
            unbindService(serviceConnection);
            EventBus.getDefault().unregister(this);
            finish();
            // getClass() relaunches the concrete subclass, not this abstract base.
            startActivity(new Intent(this, getClass()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (BaseApplication.getInstance().getActivity() != this) {
            return;
        }

        setMonitoringActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // No current-activity check here, so any instance that resumes selects the fast interval.
        setMonitoringActive(true);
    }
}
