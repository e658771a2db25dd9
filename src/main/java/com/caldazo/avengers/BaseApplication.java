/*
 * Keeps one process-wide Application object that starts the device monitors at launch and hands
 * them out through getters. attachBaseContext stores the instance in its own static field and in
 * MarvelApp.instance before onCreate runs, so getInstance works early. The manager and store
 * getters return null until onCreate has finished. onCreate starts one background HandlerThread
 * and gives its looper to the CPU, battery and memory managers. It then starts three further
 * singletons, sets up cleaning and preferences, resets and schedules the checkpoint job, and loads
 * a native library last.
 */
package com.caldazo.avengers;

import android.app.Application;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.FragmentActivity;

import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.service.CheckPointJob;
import com.caldazo.avengers.service.CheckPointJobCreator;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.boat.manager.CpuInfoManager;
import com.caldazo.boat.manager.MemInfoManager;
import com.caldazo.walkr.util.InterstitialHelper;

import base.BasePresenter;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public class BaseApplication extends Application {
    /**
     * Set in attachBaseContext, so it is null only before the framework attaches the context.
     */
    private static BaseApplication instance = null;
    private CpuManager cpuManager;
    private BatteryManager batteryManager;
    private MemoryManager ramManager;
    private CleanManager cleanManager;
    private PreferenceStore preferenceStore;

    /**
     * Holds whatever the last setActivity call passed in, and is null until the first call.
     */
    private FragmentActivity activity;
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();
    private final InterstitialHelper adHelper = new InterstitialHelper();

    public static BaseApplication getInstance() {
        return instance;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MarvelApp.instance = this;
        instance = this;
    }

    public CpuManager getCpuManager() {
        return cpuManager;
    }

    public BatteryManager getBatteryManager() {
        return batteryManager;
    }

    public MemoryManager getRamManager() {
        return ramManager;
    }

    /** The application-wide coroutine scope, on the main thread. */
    public CoroutineScope getScope() {
        return scope;
    }

    /** Ads are a stand-in (InterstitialHelper): none is loaded or shown. */
    public InterstitialHelper getAdHelper() {
        return adHelper;
    }

    public InterstitialHelper getAdController() {
        return adHelper;
    }

    public InterstitialHelper getInterstitialHelper() {
        return adHelper;
    }

    /**
     * Builds a new presenter on each call, unlike the helper getters above, which all return the
     * one shared adHelper.
     */
    public BasePresenter getAdPresenter() {
        return new InterstitialHelper.AdPresenter();
    }

    public CleanManager getCleanManager() {
        return cleanManager;
    }

    public PreferenceStore getPreferenceStore() {
        return preferenceStore;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // One background looper shared by all managers
        HandlerThread thread = new HandlerThread("manager_thread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so it returns a usable
        // looper here, not null.
        final Looper looper = thread.getLooper();

        cpuManager = new CpuManager();
        // Each manager is handed the shared looper first and only then started; the battery and
        // memory managers below follow the same two-step order.
        cpuManager.start(looper);
        cpuManager.start();

        batteryManager = new com.caldazo.avengers.manager.BatteryManager(getApplicationContext());
        batteryManager.start(looper);
        batteryManager.start();

        ramManager = new MemoryManager(getApplicationContext());
        ramManager.start(looper);
        ramManager.start();

        // The Kotlin version's managers poll on their own coroutines.
        CpuInfoManager.INSTANCE.start();
        MemInfoManager.INSTANCE.start();
        BatInfoManager.INSTANCE.start();

        cleanManager = new CleanManager();
        cleanManager.init(this);

        preferenceStore = new PreferenceStore(getApplicationContext());

        // create must run before instance() on the next line; cancelAll then drops jobs left from
        // earlier launches, so the newly scheduled checkpoint job does not pile up on top of them.
        com.evernote.android.job.JobManager.create(this).addJobCreator(new CheckPointJobCreator());
        com.evernote.android.job.JobManager.instance().cancelAll();
        CheckPointJob.schedule();

        // Runs after every manager is started; if the native library cannot be found,
        // UnsatisfiedLinkError ends onCreate at this point.
        System.loadLibrary("cipher");
    }
}
