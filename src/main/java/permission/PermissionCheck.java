package permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.caldazo.avengers.BaseApplication;

public class PermissionCheck {
    /** Whether the user granted this app usage access (needed for other apps' storage stats). */
    public static boolean hasUsagePermission() {
        Context context = BaseApplication.getInstance();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
