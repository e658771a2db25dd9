package com.caldazo.vision;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.service.MarvelService;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.boat.manager.BaseManager;
import com.caldazo.boat.manager.BatInfoManager;
import com.caldazo.boat.manager.CpuInfoManager;
import com.caldazo.boat.manager.MemInfoManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.time.Duration;

/**
 * README's start command: runs the app under Robolectric from an intent, as the host would, taps
 * the views named in app.taps, and prints what the screen shows after each step.
 * Properties: app.activity (default the launcher), app.fragment (a fragment to host instead),
 * app.action, app.extras (k=v,...), app.grant
 * (permissions granted, default the storage ones; "none" for none), app.answer (grant or deny
 * at the system's permission dialog and settings screens), app.taps (view id names to tap, or
 * id=text to type),
 * app.png (a file for a picture of the last screen).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String grant = System.getProperty("app.grant",
                "android.permission.READ_EXTERNAL_STORAGE,android.permission.WRITE_EXTERNAL_STORAGE");
        if (!grant.equals("none")) {
            shadowOf(app).grantPermissions(grant.split(","));
        }
        installApps(app, new String[]{"com.example.mail", "com.example.maps", "com.example.game"},
                new long[]{12_000_000, 30_000_000, 5_000_000});
        describeApps(app);
        hostServices(app);
        // The application's first cache scan ran before this device was made: it scans again, as
        // a start on this device would have found.
        BaseApplication.getInstance().getCleanManager().refresh();
        settle();
        Intent intent = new Intent(System.getProperty("app.action", Intent.ACTION_MAIN));
        intent.setClassName(app, System.getProperty("app.activity", HomeActivity.class.getName()));
        for (String extra : System.getProperty("app.extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        String fragment = System.getProperty("app.fragment");
        if (fragment == null) {
            start(intent);
        } else {
            // The host that shows a fragment by its class name: an androidx FragmentActivity.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    (Fragment) Class.forName(fragment).getDeclaredConstructor().newInstance()).commitNow();
            stack.push(host);
            settle();
            follow();
        }
        print(top());
        for (String tap : System.getProperty("app.taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            // "id=text" types the text into that view; "id" taps it.
            String[] parts = tap.split("=", 2);
            View view = findVisible(parts[0], top());
            System.out.println("== " + (parts.length > 1 ? "type " : "tap ") + tap + (view == null ? " (not shown)" : ""));
            if (view == null) {
                continue;
            }
            if (parts.length > 1) {
                ((TextView) view).setText(parts[1]);
            } else {
                view.performClick();
                settle();
                follow();
                print(top());
            }
        }
        Activity activity = top();
        String png = System.getProperty("app.png");
        if (png != null) {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * The device: 64 GB of storage with 20 GB free, a battery at 80 % and 36 °C, 40 % of its memory
     * free, and the given apps, each
     * running in the background with a cache of the given size on the primary volume.
     */
    public static void installApps(Application app, String[] packages, long[] caches) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 5_000_000, 5_000_000);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 360).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = MemoryManager.getTotalMemory();
        memory.availMem = memory.totalMem * 2 / 5;
        ActivityManager activityManager = app.getSystemService(ActivityManager.class);
        shadowOf(activityManager).setMemoryInfo(memory);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        File dir = Environment.getExternalStorageDirectory();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary", dir, dir,
                "Internal", true, false, true, false, false, 0, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        StorageStatsManager statsManager = app.getSystemService(StorageStatsManager.class);
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packages[i];
            info.applicationInfo.nonLocalizedLabel = packages[i].substring(packages[i].lastIndexOf('.') + 1);
            shadowOf(app.getPackageManager()).installPackage(info);
            // Each app has a launcher activity, as a device's apps do.
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = packages[i];
            launcher.activityInfo.name = packages[i] + ".MainActivity";
            launcher.activityInfo.applicationInfo = info.applicationInfo;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packages[i]), launcher);
            StorageStats stats = new StorageStats();
            stats.cacheBytes = caches[i];
            shadowOf(statsManager).addStorageStats(StorageManager.UUID_DEFAULT, packages[i], Process.myUserHandle(), stats);
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = packages[i];
            service.pid = 1000 + i;
            services.add(service);
        }
        shadowOf(activityManager).setServices(services);
    }

    /**
     * What the run's three apps declare: target API 33, 34 and 29, minimum API 24 (this app's is 26),
     * two installers and one app with none, two signing certificates; the game declares itself one.
     */
    public static void describeApps(Application app) {
        String[] packages = {"com.example.mail", "com.example.maps", "com.example.game"};
        int[] targets = {33, 34, 29};
        int[] minimums = {24, 24, 24};
        String[] installers = {"com.android.vending", "com.amazon.venezia", null};
        String[] certificates = {"a1b2c3", "a1b2c3", "d4e5f6"};
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(packages[i]);
            info.applicationInfo.targetSdkVersion = targets[i];
            info.applicationInfo.minSdkVersion = minimums[i];
            info.signatures = new Signature[]{new Signature(certificates[i])};
            if (installers[i] != null) {
                shadowOf(app.getPackageManager()).setInstallSourceInfo(packages[i], installers[i], installers[i]);
            }
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.game").applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
    }

    /** The host's part of bindService: creates MarvelService and hands its binder to bindService callers. */
    public static MarvelService hostServices(Application app) {
        // Each run is a new process on a new device: the store and the bus start empty.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "prefs", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // A scan left unfinished by an earlier run does not hold the cleaner.
        CleanManager.Companion.setState(CleanManager.State.INIT);
        // The Kotlin version's managers start again on this run's device.
        for (BaseManager manager : new BaseManager[]{CpuInfoManager.INSTANCE, MemInfoManager.INSTANCE, BatInfoManager.INSTANCE}) {
            ReflectionHelpers.setField(BaseManager.class, manager, "status", null);
            manager.start();
        }
        MarvelService service = Robolectric.buildService(MarvelService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MarvelService.class),
                service.onBind(new Intent(app, MarvelService.class)));
        return service;
    }

    private final Deque<Activity> stack = new ArrayDeque<>();

    /** The activity on top, once the finished ones are gone. */
    private Activity top() {
        while (stack.size() > 1 && stack.peek().isFinishing()) {
            stack.pop();
        }
        return stack.peek();
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== start " + intent);
        // The window manager gives the shown window the focus.
        stack.push(Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get());
        settle();
        follow();
    }

    /** What the activities started: the app's own screens, and the system's answers to its requests. */
    private void follow() throws Exception {
        for (Activity activity : new ArrayList<>(stack)) {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                ComponentName component = next.getComponent();
                System.out.println("== started " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
                if (component != null && component.getPackageName().equals(activity.getPackageName())) {
                    start(next);
                } else if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    answerPermissions(activity);
                } else if (next.getAction() != null && next.getAction().startsWith("android.settings.")) {
                    answerSettings(activity, next);
                }
            }
        }
    }

    /** A system settings screen the app opened for a result: the user allows it, or not, as app.answer says. */
    private void answerSettings(Activity activity, Intent request) throws Exception {
        boolean grant = System.getProperty("app.answer", "grant").equals("grant");
        System.out.println("== settings screen: " + (grant ? "allow" : "deny"));
        if (grant && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(request.getAction())) {
            ShadowSettings.setCanDrawOverlays(true);
        } else if (grant && Settings.ACTION_USAGE_ACCESS_SETTINGS.equals(request.getAction())) {
            shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
        settle();
        follow();
    }

    /** The system's permission dialog, answered as app.answer says (grant or deny). */
    private void answerPermissions(Activity activity) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        boolean grant = System.getProperty("app.answer", "grant").equals("grant");
        System.out.println("== permission dialog: " + (grant ? "allow" : "deny"));
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
        follow();
    }

    /** Lets five seconds of the main looper's time pass, with the background work running meanwhile. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findVisible(String idName, Activity activity) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
            return dialog.findViewById(id);
        }
        return activity.findViewById(id);
    }

    private static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("== toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof Checkable)) {
            String state = view instanceof Checkable ? (((Checkable) view).isChecked() ? "[x] " : "[ ] ") : "";
            System.out.println(indent + state + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A fragment added over the content covers what is below it.
            int first = view.getId() == android.R.id.content ? group.getChildCount() - 1 : 0;
            for (int i = Math.max(0, first); i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
