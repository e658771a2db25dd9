package com.caldazo.avengers.utils.process;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {
    /** The running app processes as ActivityManager reports them (all of them before Android N). */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningAppProcesses();
    }
}
