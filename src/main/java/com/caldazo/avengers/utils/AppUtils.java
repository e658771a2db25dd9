/*
 * Static helpers for a process-cleaning and app-inspection tool: they list installed apps, measure
 * app storage and process memory, find the foreground app, and kill background processes. Cleaning
 * runs in a fixed order: killBackgroundProcesses asks getCleanableProcesses for candidates, and
 * every package there passes isCleanable, which rules out the home launcher, this app, both
 * whitelists and system apps. Package size results go to an IPackageStatsObserver callback, not a
 * return value. Several checks branch on the SDK level and on hasUsageStatsPermission, choosing a
 * newer system API or a legacy or reflective route.
 */
package com.caldazo.avengers.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.RemoteException;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.TextUtils;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.utils.process.ProcessUtils;
import com.caldazo.base.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

public class AppUtils {

    /**
     * Returns the process's total PSS in bytes, or 0 if the lookup throws. getTotalPss reports
     * kilobytes, so 2048 KB becomes 2048 * 1024 = 2,097,152.
     */
    public static int getProcessPss(Context context, ActivityManager.RunningAppProcessInfo runningAppProcessInfo) {
        int result = 0;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo memoryInfo = am.getProcessMemoryInfo(new int[]{runningAppProcessInfo.pid})[0];
            // kb
            result = memoryInfo.getTotalPss() * 1024;
        } catch (Exception e) {
            // ignore
        }

        return result;
    }

    /**
     * Maps this app's own package name to another package name; any package not listed falls back
     * to the same value as the first case.
     */
    public static String getMarvelPackageName() {
        String packageName;
        switch (BaseApplication.getInstance().getPackageName()) {
            case "com.caldazo.stark":
                packageName = "com.caldazo.marvel";
                break;
            case "com.caldazo.natasha":
            case "com.caldazo.hulk":
                packageName = "com.caldazo.thor";
                break;
            case "com.caldazo.vision":
            case "com.caldazo.captain":
                packageName = "com.caldazo.hawkeye";
                break;
            default:
                packageName = "com.caldazo.marvel";
                break;
        }
        return packageName;
    }

    /**
     * Returns this app's versionName, or an empty string if the package manager cannot find its
     * own package.
     */
    public static String getVersionName(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "";
        }
        return versionName;
    }

    /**
     * Strips a ":suffix" process name down to its package part, e.g. "com.a.b:push" becomes
     * "com.a.b".
     */
    public static String getProcessBaseName(String processName) {
        int index = processName.indexOf(':');
        // Requiring index > 0 leaves names without a colon, or with a leading colon such as ":bg",
        // unchanged.
        if (index > 0) {
            processName = processName.substring(0, index);
        }
        return processName;
    }

    /**
     * installType 1 gives non-system apps other than this one, 0 gives system apps, and any other
     * value gives the package manager's full list.
     */
    public static List<PackageInfo> getInstalledApps(Context context, int installType) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        List<PackageInfo> packageInfos = new ArrayList<>();
        if (installType == 1) {
            for (PackageInfo packageInfo : packageInfoList) {
                // 非系统应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    if (!packageInfo.packageName.equals(context.getPackageName())) {
                        packageInfos.add(packageInfo);
                    }
                }
            }
        } else if (installType == 0) {
            for (PackageInfo packageInfo : packageInfoList) {
                // 系统应用
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    packageInfos.add(packageInfo);
                }
            }
        } else {
            // The unfiltered list from the package manager is returned as is, including system
            // apps and this app.
            packageInfos = packageInfoList;
        }
        return packageInfos;
    }

    public static void uninstallPackage(Context context, String packageName) {
        // ACTION_DELETE with a "package:<name>" URI opens the system uninstall prompt rather than
        // removing the app directly.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

    /**
     * The result is delivered asynchronously or synchronously through statsObserver, never
     * returned. The StorageStats route needs Android O and usage-access permission, and every
     * other case uses reflection.
     */
    public static void getPackageSize(Context context, String packageName, IPackageStatsObserver.Stub statsObserver) {
        // Android O之后使用新的获取接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && hasUsageStatsPermission(context)) {
            queryPackageSizeWithStorageStats(context, packageName, statsObserver);
        }
        // 否则利用反射
        else {
            queryPackageSizeReflect(context, packageName, statsObserver);
        }
    }

    @SafeVarargs
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executeAsync(AsyncTask<T, ?, ?> task, T... params) {
        try {
            // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool
            // executor is named to let tasks run in parallel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                //noinspection unchecked
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                task.execute(params);
            }
        } catch (RejectedExecutionException e) {
            // A full executor rejects the task, and it is then dropped after logging, so the
            // caller gets no signal that it never ran.
            e.printStackTrace();
        }
    }

    /**
     * Picks the upgrade string resource with the same package mapping as getMarvelPackageName,
     * with the same default.
     */
    public static int getUpgradeResId() {
        int resId;
        switch (BaseApplication.getInstance().getPackageName()) {
            case "com.caldazo.stark":
                resId = R.string.upgrade_ultimate;
                break;
            case "com.caldazo.natasha":
            case "com.caldazo.hulk":
                resId = R.string.upgrade_thor;
                break;
            case "com.caldazo.vision":
            case "com.caldazo.captain":
                resId = R.string.upgrade_hawkeye;
                break;
            default:
                resId = R.string.upgrade_ultimate;
                break;
        }
        return resId;
    }

    /**
     * Kills only what getCleanableProcesses leaves after filtering, so whitelisted, system,
     * launcher and self packages are never passed to killBackgroundProcesses.
     */
    public static void killBackgroundProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = AppUtils.getCleanableProcesses(context);
        if (processes == null) {
            return;
        }
        for (int i = 0; i < processes.size(); i++) {
            ActivityManager.RunningAppProcessInfo processInfo = processes.get(i);
            // Every package hosted in a process is killed. Entries built from the service list on
            // Android N and later have a null pkgList, so their base process name is used instead.
            if (processInfo.pkgList != null) {
                for (String pkg : processInfo.pkgList) {
                    am.killBackgroundProcesses(pkg);
                }
            } else {
                am.killBackgroundProcesses(AppUtils.getProcessBaseName(processInfo.processName));
            }
        }
    }

    /**
     * 反射获取App数据/缓存大小，适用Android O之前
     */
    private static void queryPackageSizeReflect(Context context, String packageName, IPackageStatsObserver.Stub statsObserver) {
        // Fallback for releases without StorageStatsManager: it calls the hidden
        // PackageManager.getPackageSizeInfo, whose signature gained a userId argument after Jelly
        // Bean.
        final PackageManager pm = context.getPackageManager();
        try {
            Class<?> pmClz = pm.getClass();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                Method myUserId = UserHandle.class.getDeclaredMethod("myUserId");
                // myUserId is static, so the pm receiver is ignored and only the current user id
                // is returned.
                int userId = (Integer) myUserId.invoke(pm);
                Method getPackageSizeInfo = pmClz.getDeclaredMethod("getPackageSizeInfo", String.class, int.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(pm, packageName, userId, statsObserver);
            } else {
                Method getPackageSizeInfo = pmClz.getDeclaredMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                getPackageSizeInfo.invoke(pm, packageName, statsObserver);
            }
        } catch (Exception e) {
            // 还是无法获取App的数据及缓存大小，这里至少获得其App的大小
            try {
                // If reflection fails, the APK file length is reported as codeSize with zero cache
                // and data, and success is still flagged true.
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                File file = new File(info.sourceDir);
                long size = file.length();
                PackageStats stats = new PackageStats(info.packageName);
                stats.codeSize = size;
                stats.cacheSize = 0;
                stats.dataSize = 0;
                statsObserver.onGetStatsCompleted(stats, true);
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    // If even the APK lookup fails, the observer gets null stats with success
                    // false so the caller is still told the query ended.
                    statsObserver.onGetStatsCompleted(null, false);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * A package is cleanable only if it passes all five checks. Because getHomePackageName may
     * return null, TextUtils.equals is used to compare it without a NullPointerException.
     */
    private static boolean isCleanable(String packageName) {
        return !TextUtils.equals(getHomePackageName(), packageName) &&
                !BaseApplication.getInstance().getPackageName().equals(packageName) &&
                !PackageWhitelist.packages.contains(packageName) &&
                !BaseApplication.getInstance().getPreferenceStore().getStringSet("KEY_CLEAN_WHITELIST").contains(packageName)
                && !isSystemApp(packageName);
    }

    /**
     * Unknown packages are treated as non-system, so a package name that fails lookup still counts
     * as cleanable here.
     */
    private static boolean isSystemApp(String packageName) {
        try {
            PackageInfo packageInfo = BaseApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException ex) {
            // ignore
        }
        return false;
    }

    /**
     * Resolves the default HOME activity. A result in the platform package "android" (no default
     * launcher chosen) or any exception yields null.
     */
    private static String getHomePackageName() {
        String homePackageName = null;
        try {
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            final PackageManager pm = BaseApplication.getInstance().getPackageManager();
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (!resolveInfo.activityInfo.packageName.equals("android")) {
                homePackageName = resolveInfo.activityInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return homePackageName;
    }

    /**
     * Builds the candidate process list and removes every entry whose packages are not all
     * cleanable. On Android N and later it is derived from running services instead of running app
     * processes.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getCleanableProcesses(Context context) {
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The processes list tracks names already added so that several services in one
            // process produce only one entry; at most 100 services are read.
            appProcessInfoList = new ArrayList<>();
            List<String> processes = new ArrayList<>();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // 从正在运行的服务列表中得到运行数据
            List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(100);
            for (ActivityManager.RunningServiceInfo info : infos) {
                // 得到服务info.process, 相当于   正在运行的应用进程 info.processName
                if (!processes.contains(info.process)) {
                    processes.add(info.process);
                    // These entries carry no package list (null), which sends the filter below
                    // down the process-base-name branch.
                    appProcessInfoList.add(new ActivityManager.RunningAppProcessInfo(info.process, info.pid, null));
                }
            }
        } else {
            appProcessInfoList = ProcessUtils.getRunningAppProcesses(context);
        }
        // An explicit Iterator is used so entries can be removed while walking the list.
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcessInfoList.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo processInfo = iterator.next();
            // One non-cleanable package removes the whole process; the break stops the inner loop
            // so remove() is not called twice for the same element.
            if (processInfo.pkgList != null) {
                for (String pkg : processInfo.pkgList) {
                    if (!AppUtils.isCleanable(pkg)) {
                        iterator.remove();
                        break;
                    }
                }
            } else {
                String baseName = AppUtils.getProcessBaseName(processInfo.processName);
                if (!AppUtils.isCleanable(baseName)) {
                    iterator.remove();
                }
            }
        }
        return appProcessInfoList;
    }

    /**
     * Sums app and data bytes for the package over every storage volume for the current user.
     * Cache stays 0, so the caller sees the total in codeSize.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void queryPackageSizeWithStorageStats(Context context, String packageName, IPackageStatsObserver.Stub statsObserver) {
        //得到所有存储设备
        StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<StorageVolume> volumes = storageManager.getStorageVolumes();
        //得到当前用户的信息
        final UserHandle user = android.os.Process.myUserHandle();
        //统计管理者
        StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        PackageStats stats = new PackageStats(packageName);
        stats.codeSize = 0;
        stats.cacheSize = 0;
        stats.dataSize = 0;
        for (StorageVolume volume : volumes) {
            try {
                String uuidStr = volume.getUuid();
                // A volume without a UUID is the primary internal storage, which
                // StorageStatsManager addresses as UUID_DEFAULT.
                UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, packageName, user);
                // Data bytes are added into codeSize, so dataSize remains 0; a volume that throws
                // adds nothing and the loop moves on.
                stats.codeSize += (storageStats.getAppBytes() + storageStats.getDataBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Success is reported as true even when every volume query failed, in which case all sizes
        // are 0.
        try {
            statsObserver.onGetStatsCompleted(stats, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the package name judged to be in front, or null if none is found. The usage-events
     * route is used when available, otherwise running-process importance.
     */
    public static String getForegroundPackageName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && hasUsageStatsPermission(context)) {
            // 5.1 之后的方法
            return getForegroundPackageFromUsageEvents(context);
        } else {
            return getForegroundProcessLegacy(context);
        }
    }

    /**
     * Infers usage-access permission: without it queryUsageStats returns an empty list, so a
     * non-empty result from time 0 to now means it was granted.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public static boolean hasUsageStatsPermission(Context context) {
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            if (manager != null) {
                List<UsageStats> list = manager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, System.currentTimeMillis());
                granted = list != null && !list.isEmpty();
            }
        }
        return granted;
    }

    /**
     * Returns the first non-system process, other than this app, whose importance is 100, the
     * value of IMPORTANCE_FOREGROUND. The process name is used as the package name, so only
     * processes named after their package match.
     */
    private static String getForegroundProcessLegacy(Context context) {
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = ProcessUtils.getRunningAppProcesses(context);
        String packageName = null;
        PackageManager pm = context.getPackageManager();
        if (appProcessInfoList != null && !appProcessInfoList.isEmpty()) {
            for (int i = 0; i < appProcessInfoList.size(); i++) {
                if (!appProcessInfoList.get(i).processName.equals(context.getPackageName())) { // 无我自己
                    try {
                        // If the lookup throws, the process is not skipped as a system app and
                        // still goes on to the importance check.
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(appProcessInfoList.get(i).processName, PackageManager.GET_META_DATA);
                        if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) { // 无系统应用
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (appProcessInfoList.get(i).importance == 100) { // 且是前台进程
                        packageName = appProcessInfoList.get(i).processName;
                        break;
                    }
                }
            }
        }
        return packageName;
    }

    /**
     * Scans usage events from the last 60 seconds and returns the package of the newest event that
     * has a class name, is not this app and is not a system app.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private static String getForegroundPackageFromUsageEvents(Context context) {
        String pkg = null;
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

        long end = System.currentTimeMillis();
        long start = end - 60 * 1000;
        UsageEvents usageEvents;
        try {
            usageEvents = usm.queryEvents(start, end);
            if (usageEvents == null) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }

        UsageEvents.Event lastResultEvent = null;
        UsageEvents.Event currentEvent = new UsageEvents.Event();
        PackageManager pm = context.getPackageManager();
        // getNextEvent fills the Event passed in, so currentEvent is reused until an event is
        // kept.
        while (usageEvents.getNextEvent(currentEvent)) {
            if (currentEvent.getPackageName() != null && currentEvent.getClassName() != null &&
                    !currentEvent.getPackageName().equals(context.getPackageName())) {
                try {
                    //不统计系统应用
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(currentEvent.getPackageName(), PackageManager.GET_META_DATA);
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (lastResultEvent == null) {
                    lastResultEvent = currentEvent;
                    // the kept event must not be overwritten by the next getNextEvent call
                    currentEvent = new UsageEvents.Event();
                } else {
                    // Only a strictly newer timestamp replaces the kept event, so on a tie the
                    // earlier one in the stream wins. Events of any type count, not only moves to
                    // the foreground.
                    if (lastResultEvent.getTimeStamp() < currentEvent.getTimeStamp()) {
                        lastResultEvent = currentEvent;
                        currentEvent = new UsageEvents.Event();
                    }
                }
            }
        }

        // Null when no qualifying event occurred in the last minute.
        if (lastResultEvent != null) {
            pkg = lastResultEvent.getPackageName();
        }
        return pkg;
    }

}
