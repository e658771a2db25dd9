package com.caldazo.walkr.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import model.AppModel;

public class AppHelper {
    /** The apps installed on the device, this one included. */
    public static List<ApplicationInfo> getAppInfos() {
        return BaseApplication.getInstance().getPackageManager().getInstalledApplications(0);
    }

    /** The user's apps (not system apps, not this one) with their names, icons and packages. */
    public static List<AppModel> loadApps() {
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        List<AppModel> apps = new ArrayList<>();
        for (ApplicationInfo info : getAppInfos()) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || info.packageName.equals(BaseApplication.getInstance().getPackageName())) continue;
            AppModel app = new AppModel();
            app.name = info.loadLabel(pm).toString();
            app.icon = info.loadIcon(pm);
            app.packageName = info.packageName;
            apps.add(app);
        }
        return apps;
    }

    /** Stops the background apps, as the RAM boost does. */
    public static void killBackgroundApps(Context context) {
        AppUtils.killBackgroundProcesses(context);
    }
}
