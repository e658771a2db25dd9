package com.caldazo.walkr.util;

import android.content.pm.ApplicationInfo;

import com.caldazo.avengers.BaseApplication;

import java.util.List;

public class AppHelper {
    /** The apps installed on the device, this one included. */
    public static List<ApplicationInfo> getAppInfos() {
        return BaseApplication.getInstance().getPackageManager().getInstalledApplications(0);
    }
}
