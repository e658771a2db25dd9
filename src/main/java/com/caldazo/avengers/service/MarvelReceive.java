package com.caldazo.avengers.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldazo.avengers.helper.DeviceHelper;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.avengers.utils.SystemSettingsUtils;

/**
 * The saver's automatic actions when the screen goes off: stop background apps and turn Wi-Fi
 * off, each when its setting is on.
 */
public class MarvelReceive extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            return;
        }
        if (DeviceHelper.isAutoKillProcessEnabled()) {
            AppUtils.killBackgroundProcesses(context);
        }
        if (DeviceHelper.isAutoCloseWifiEnabled()) {
            SystemSettingsUtils.setWifiEnabled(context, false);
        }
    }
}
