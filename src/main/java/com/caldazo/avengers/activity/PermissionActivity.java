/*
 * Opens the system settings screen named by the "permission_name" extra. When that screen returns,
 * it checks whether the matching permission is now held. On success it posts PERMISSION_REQUEST
 * carrying the name; either way it finishes.
 */
package com.caldazo.avengers.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.avengers.utils.SystemSettingsUtils;

import de.greenrobot.event.EventBus;

public class PermissionActivity extends FragmentActivity {
    private String permissionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            permissionName = getIntent().getStringExtra("permission_name");
            // The usage-access screen is opened without data. The other actions receive a
            // "package:" URI naming this app.
            Intent intent = permissionName.equals(Settings.ACTION_USAGE_ACCESS_SETTINGS) ? new Intent(permissionName) : new Intent(permissionName, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, 1024);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not consulted; the current permission state is queried
        // directly.
        boolean success = false;
        // An action not listed leaves success false, so nothing is posted.
        switch (permissionName) {
            case Settings.ACTION_MANAGE_WRITE_SETTINGS:
                success = SystemSettingsUtils.canWriteSettings(this);
                break;
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                success = SystemSettingsUtils.canDrawOverlays(this);
                break;
            case Settings.ACTION_USAGE_ACCESS_SETTINGS:
                success = AppUtils.hasUsageStatsPermission(this);
                break;
        }
        if (success) {
            EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.PERMISSION_REQUEST, permissionName));
        }
        finish();
    }
}
