/*
 * Checks the monitoring service and its helpers under Robolectric on the device that AppRun
 * builds: a battery at 80 % and 36 °C, 40 % of memory free, and one background app. setUp builds
 * that device, lets pending work pass, and hosts a new MarvelService, which also empties the
 * preference store and the event bus and restarts the three managers. Each test changes the device
 * through sticky broadcasts, shadowed system services, EventBus posts or preference writes. It
 * then calls AppRun.settle, which moves the main looper on five seconds while background threads
 * run, before it checks rows, notifications, windows or toasts.
 */
package com.caldazo.avengers.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.manager.TempWarning;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.boat.manager.CpuInfoManager;
import com.caldazo.boat.manager.MemInfoManager;
import com.caldazo.res.R;
import com.caldazo.vision.AppRun;
import com.caldazo.vision.HomeActivity;
import com.caldazo.walkr.view.FloatingView;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J10 to J13: the service's records and notification, the check point job, the floating windows, the warning. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {
    /**
     * Robolectric gives each test method a new application, so shadows set by one test do not
     * reach the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MarvelService service;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        // One app with a 1-byte cache; installApps also sets the sticky battery broadcast, the
        // memory info and the storage that the service reads.
        AppRun.installApps(app, new String[]{"com.example.a"}, new long[]{1});
        // The readings taken while the application started, before the battery was known, pass by.
        AppRun.settle();
        // The returned service is also what bindService callers receive, so the tests and the
        // app's screens see the same instance.
        service = AppRun.hostServices(app);
        prefs = BaseApplication.getInstance().getPreferenceStore();
    }

    /**
     * Asks the battery and RAM managers for a reading now, then settles so the reading reaches
     * listeners and the service before the caller checks anything.
     */
    private void readNow() throws Exception {
        BaseApplication.getInstance().getBatteryManager().refresh();
        BaseApplication.getInstance().getRamManager().refresh();
        AppRun.settle();
    }

    @Test
    public void kotlinManagersReportTheRunsReadingsEveryTwoSecondsInFront() throws Exception {
        // Thread-safe lists, because readings may arrive while the loops below poll their sizes.
        List<Long> ram = new CopyOnWriteArrayList<>();
        List<Integer> levels = new CopyOnWriteArrayList<>();
        List<Integer> temps = new CopyOnWriteArrayList<>();
        List<Integer> saved = new CopyOnWriteArrayList<>();
        // The screens' listeners set views: they are handed the readings on the main thread.
        List<Boolean> onMain = new CopyOnWriteArrayList<>();
        MemInfoManager.MemoryListener memory = availRam -> {
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
            ram.add(availRam);
        };
        CpuInfoManager.CpuInfoListener cpu = new CpuInfoManager.CpuInfoListener() {
            public void onTempChanged(int cpuTemp) {
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
                temps.add(cpuTemp);
            }
            public void onFreqChanged(List<Integer> freqCurs) { }
        };
        BatInfoManager.BatteryListener battery = new BatInfoManager.BatteryListener() {
            public void onBatteryChanged(MarvelModel.BatteryInfo info) { levels.add(info.level); }
            public void onBatterySaved(MarvelModel.BatteryInfo info) { saved.add(info.level); }
        };
        MemInfoManager.INSTANCE.addMemoryListener(memory);
        CpuInfoManager.INSTANCE.addListener(cpu);
        BatInfoManager.INSTANCE.addListener(battery);
        // setup() creates and resumes HomeActivity, so the managers report while one of the app's
        // screens is in front.
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Waits up to 30 settles, each five seconds of looper time, until memory, temperature and
        // a saved battery level have each reported once; levels is not waited on.
        for (int i = 0; i < 30 && (ram.isEmpty() || temps.isEmpty() || saved.isEmpty()); i++) {
            AppRun.settle();
        }
        // The device changes: less memory free, the battery lower.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = MemoryManager.getTotalMemory();
        // One fifth of the total is 20 % free, down from the 40 % that installApps set.
        info.availMem = info.totalMem / 5;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        // Replaces the sticky battery intent; this one has no temperature or status extras.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Stops once the newest memory reading is within 1 << 20 = 1,048,576 bytes of the new
        // availMem, two temperatures have arrived and the last saved level is 60.
        for (int i = 0; i < 30 && (Math.abs(ram.get(ram.size() - 1) - info.availMem) > 1 << 20 || temps.size() < 2 || saved.get(saved.size() - 1) != 60); i++) {
            AppRun.settle();
        }
        // The managers are INSTANCE singletons that outlive the test, so the listeners are removed
        // before any assertion can end it.
        MemInfoManager.INSTANCE.removeMemoryListener(memory);
        CpuInfoManager.INSTANCE.removeListener(cpu);
        BatInfoManager.INSTANCE.removeListener(battery);
        assertTrue(temps.size() >= 2);
        assertFalse(onMain.contains(false));
        // Read as a float share of the total: within a megabyte.
        assertEquals(info.availMem, ram.get(ram.size() - 1), 1 << 20);
        // The first reading was taken on the setup device, where 2/5 of the memory was free.
        assertEquals(info.totalMem * 2 / 5, ram.get(0), 1 << 20);
        assertTrue(levels.contains(60));
        assertEquals(60, (int) saved.get(saved.size() - 1));
    }

    @Test
    public void serviceRecordsAtMostOneRowEveryFourMinutes() throws Exception {
        // Two reads about ten seconds of looper time apart (two settles of 50 × 100 ms), well
        // within one four-minute period.
        readNow();
        readNow();
        DatabaseHelper helper = service.getDbHelper();
        List<DatabaseHelper.BatteryRecord> battery = helper.queryBatteryRecords(10);
        assertEquals(1, battery.size());
        assertEquals(80, battery.get(0).level);
        // 36 comes from the EXTRA_TEMPERATURE of 360 that installApps sent, since Android gives
        // battery temperature in tenths of a degree.
        assertEquals(36, battery.get(0).temp);
        assertEquals(1, helper.queryMemoryRecords(10).size());
        assertTrue(helper.queryMemoryRecords(10).get(0).availMemory > 0);
    }

    @Test
    public void aServiceThatCouldNotOpenItsDatabaseStopsAndIsDestroyedCleanly() {
        File database = app.getDatabasePath("marvel_v2.db");
        // With a directory at the database's path, SQLite cannot open it; mkdirs must succeed or
        // the test would not cover this case at all.
        database.delete();
        assertTrue(database.mkdirs());
        // create() runs onCreate, which must give up by calling stopSelf.
        ServiceController<MarvelService> broken = Robolectric.buildService(MarvelService.class).create();
        assertTrue(shadowOf(broken.get()).isStoppedBySelf());
        // Destroying the half-built service must not throw.
        broken.destroy();
    }

    @Test
    public void notificationFollowsTheSetting() {
        service.onStartCommand(new Intent(app, MarvelService.class), 0, 1);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        // The service runs in the foreground under notification id 100.
        assertEquals(100, shadowOf(service).getLastForegroundNotificationId());
        // The text carries the battery temperature from installApps.
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("36°C"));

        // With the switch off, the next start command (startId 2) must take the service out of the
        // foreground.
        prefs.putBoolean("KEY_NOTIFY_SWITCH", false);
        service.onStartCommand(new Intent(app, MarvelService.class), 0, 2);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /**
     * Runs a job request the way the library's platform job service does, with a new
     * PlatformJobService instance as the context on each call.
     */
    private JobProxy.Common jobHost(JobRequest request) {
        return new JobProxy.Common(Robolectric.buildService(com.evernote.android.job.v21.PlatformJobService.class).create().get(),
                new JobCat("MonitorTest"), request.getJobId());
    }

    @Test
    public void checkPointJobRecordsOnlyWhileTheServiceIsDown() throws Exception {
        // iterator().next() throws if nothing was scheduled under this tag, so this line also
        // checks that startup scheduled the job.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("JobCheckPoint").iterator().next();
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // Reports MarvelService as running in the app's own process.
        ActivityManager.RunningServiceInfo marvel = new ActivityManager.RunningServiceInfo();
        marvel.service = new ComponentName(app, MarvelService.class);
        marvel.process = app.getPackageName();
        running.add(marvel);
        shadowOf(activityManager).setServices(running);
        readNow();
        // A second helper on the same database file sees the rows written by both the service and
        // the job.
        DatabaseHelper helper = new DatabaseHelper(app);
        int serviceRows = helper.queryMemoryRecords(10).size();
        // Run on the test thread: while the service is reported as running, the job must write
        // nothing.
        jobHost(request).executeJobRequest(request, null);
        assertEquals(serviceRows, helper.queryMemoryRecords(10).size());

        // The service is down: the job records a round, then finds the service up again and stops.
        shadowOf(activityManager).setServices(new ArrayList<ActivityManager.RunningServiceInfo>());
        JobProxy.Common host = jobHost(request);
        // On its own thread, because the job keeps going until it sees the service again, and the
        // test thread must be free to change the service list.
        Thread job = new Thread(() -> host.executeJobRequest(request, null));
        job.start();
        // Polls for up to 200 × 50 ms = 10 s of real time for the job's first row.
        for (int i = 0; i < 200 && helper.queryMemoryRecords(10).size() == serviceRows; i++) {
            Thread.sleep(50);
        }
        shadowOf(activityManager).setServices(running);
        // Interrupts each thread running CheckPointJob code, which cuts short any blocking wait so
        // the job checks the list again without a delay.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().equals(CheckPointJob.class.getName())) {
                    thread.interrupt();
                }
            }
        }
        // Waits up to 30 s; the job must have ended by then.
        job.join(30000);
        assertFalse(job.isAlive());
        // Exactly one new row: the job recorded a single round before it stopped.
        assertEquals(serviceRows + 1, helper.queryMemoryRecords(10).size());
        assertEquals(80, helper.queryBatteryRecords(10).get(0).level);
    }

    private List<View> windows() {
        // The views that were added through the shadowed WindowManager, which stand for the
        // windows on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void floatingWindowShowsOnItsSwitchAndSwapsViewOnTap() throws Exception {
        // Without overlay permission in the shadow, no floating window can be shown.
        ShadowSettings.setCanDrawOverlays(true);
        prefs.putBoolean("KEY_FLOATING_DESKTOP_SWITCH", true);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_DESKTOP_SWITCH, true));
        readNow();
        FloatingView window = null;
        // Keeps the last FloatingView in the list.
        for (View view : windows()) {
            if (view instanceof FloatingView) {
                window = (FloatingView) view;
            }
        }
        assertNotNull(window);
        View circle = window.getChildAt(0);
        circle.performClick();
        View rect = window.getChildAt(0);
        // A tap replaces the circle child with a different view, so the check compares identity.
        assertTrue(rect != circle);
        assertEquals("36°C", ((TextView) rect.findViewById(R.id.text_bat)).getText().toString());
        // A drag moves the window, and the new position is stored.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 210, 110, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 250, 160, 0));
        // 240 is the horizontal distance from the down point at x 10 to the last move at x 250.
        assertEquals(240, prefs.getInt("FLOATING_DESKTOP_POS_X", -1));

        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_DESKTOP_SWITCH, false));
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_STATUS_SWITCH, true));
        AppRun.settle();
        // Turning the desktop window off removes it, and turning the status window on adds one
        // more, leaving exactly one window with a non-empty summary.
        assertFalse(windows().contains(window));
        assertEquals(1, windows().size());
        assertTrue(((TextView) windows().get(0).findViewById(R.id.text_summary)).getText().length() > 0);
    }

    @Test
    public void warningShowsAtTheThresholdAndNotTwiceWithinTheDuration() throws Exception {
        prefs.putBoolean("KEY_WARNING_SWITCH", true);
        // At 44 no toast appears, so the threshold is above 44.
        TempWarning.showTempWarning(44, 0);
        AppRun.settle();
        assertNull(ShadowToast.getLatestToast());
        TempWarning.showTempWarning(46, 0);
        AppRun.settle();
        // ShadowToast counts are reset for each test, so 1 is this test's first toast.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("46°C", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_temp)).getText().toString());
        // A hotter reading right after the first does not show a second toast.
        TempWarning.showTempWarning(50, 1);
        AppRun.settle();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
