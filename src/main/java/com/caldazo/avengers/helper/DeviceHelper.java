/*
 * Keeps the battery saver's settings and estimates in the app's preference store.
 * updateBatteryStats is the only writer of the learned rates (BAT_STATS_CHARGE,
 * BAT_STATS_DISCHARGE) and of the last reading (BAT_STATS_TIME, BAT_STATS_LEVEL). The
 * remaining-time getters read those rates and fall back to fixed defaults until a rate has been
 * learned. refreshPowerSettings checks the saver switch, the mode and the custom time window, then
 * calls applySaverMode, which writes the device settings through SystemSettingsUtils.
 */
package com.caldazo.avengers.helper;

import android.content.Context;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.avengers.utils.SystemSettingsUtils;

import java.util.Calendar;

/**
 * The battery saver's stored settings and the remaining-time estimates. updateBatteryStats learns
 * how many minutes one percent of battery lasts (discharging) or takes (charging) from the level
 * change between two readings.
 */
public class DeviceHelper {
    /**
     * Default minutes per percent until a rate has been learned: at 50% this gives 50 × 6 = 300
     * minutes of discharge, or 50 × 1.2 = 60 minutes of charge.
     */
    private static final float DEFAULT_DISCHARGE_MINUTES = 6f;
    private static final float DEFAULT_CHARGE_MINUTES = 1.2f;

    private static PreferenceStore prefs() {
        return BaseApplication.getInstance().getPreferenceStore();
    }

    private static Context context() {
        return BaseApplication.getInstance();
    }

    /** Called with each stored battery row. */
    public static void updateBatteryStats() {
        MarvelModel.BatteryInfo info = BatteryManager.readBatteryInfo();
        long now = System.currentTimeMillis();
        int level = info.level;
        long lastTime = prefs().getLong("BAT_STATS_TIME", 0);
        int lastLevel = prefs().getInt("BAT_STATS_LEVEL", -1);
        if (lastTime > 0 && lastLevel >= 0 && level != lastLevel) {
            // level differs from lastLevel here, so the divisor is never zero. Example: 30 minutes
            // since the last change with a drop from 80 to 78 gives 30 / 2 = 15 minutes per
            // percent.
            float minutesPerPercent = (now - lastTime) / 60000f / Math.abs(level - lastLevel);
            // A rate is stored only when the direction fits the state: a rise while charging, or a
            // drop while not. A drop while plugged stores nothing.
            if (isCharging(info) && level > lastLevel) {
                // Stored as hundredths of a minute, so 15 becomes 1500 and is read back as 15.0.
                prefs().putInt("BAT_STATS_CHARGE", Math.round(minutesPerPercent * 100));
            } else if (!isCharging(info) && level < lastLevel) {
                prefs().putInt("BAT_STATS_DISCHARGE", Math.round(minutesPerPercent * 100));
            }
        }
        // The reading is renewed only when the level changes or none is stored yet. Repeated calls
        // at the same level keep the older time, so the next rate covers the full time spent at
        // that level.
        if (level != lastLevel || lastTime == 0) {
            prefs().putLong("BAT_STATS_TIME", now);
            prefs().putInt("BAT_STATS_LEVEL", level);
        }
    }

    private static boolean isCharging(MarvelModel.BatteryInfo info) {
        // Any other plugged value, including 0 for unplugged, counts as not charging.
        return info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC ||
                info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB ||
                info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
    }

    private static float minutesPerPercent(String key, float def) {
        int stored = prefs().getInt(key, 0);
        // A stored value of 0 or less, including a rate that rounded to 0, falls back to the
        // default.
        return stored > 0 ? stored / 100f : def;
    }

    public static int getChargeRemaining() {
        int level = BatteryManager.readBatteryInfo().level;
        // Scales the percent still to gain by the charge rate, so a full battery gives 0.
        return Math.round((100 - level) * minutesPerPercent("BAT_STATS_CHARGE", DEFAULT_CHARGE_MINUTES));
    }

    public static int getDischargeRemaining() {
        int level = BatteryManager.readBatteryInfo().level;
        // With the 15-minute rate above and the level at 78, this gives 78 × 15 = 1170 minutes.
        return Math.round(level * minutesPerPercent("BAT_STATS_DISCHARGE", DEFAULT_DISCHARGE_MINUTES));
    }

    /**
     * These aliases and the two pairs below them all return the same two estimates.
     */
    public static int getChargeRemainMinutes() {
        return getChargeRemaining();
    }

    public static int getDischargeRemainMinutes() {
        return getDischargeRemaining();
    }

    public static int getRemainingCharge() {
        return getChargeRemaining();
    }

    public static int getRemainingDischarge() {
        return getDischargeRemaining();
    }

    /** Minutes the saver adds to the discharge estimate: a third in the most-saving mode, a sixth in the custom one. */
    public static int getSaverRemaining() {
        // Any mode other than "SAVER_MODE_MOST" uses the divisor of 6. Example: 1170 minutes gives
        // 390 in the most-saving mode and 195 otherwise (integer division).
        int divisor = "SAVER_MODE_MOST".equals(getSaverMode()) ? 3 : 6;
        return getDischargeRemaining() / divisor;
    }

    public static boolean isSaverEnabled() {
        return prefs().getBoolean("KEY_SAVER_SWITCH", false);
    }

    public static String getSaverMode() {
        return prefs().getString("KEY_SAVER_MODE", "SAVER_MODE_MOST");
    }

    public static void startSaverService() {
        // Records the switch's current value, so starting while the switch is off stores false.
        prefs().putBoolean("KEY_SAVER_RUNNING", isSaverEnabled());
    }

    public static void stopSaverService() {
        prefs().putBoolean("KEY_SAVER_RUNNING", false);
    }

    public static int getBeginMinutes() {
        // Minutes since midnight; the default 22 × 60 = 1320 is 22:00.
        return prefs().getInt("MODE_CUSTOM_BEGIN", 22 * 60);
    }

    public static int getEndMinutes() {
        // The default 7 × 60 = 420 is 07:00, so the default window runs across midnight.
        return prefs().getInt("MODE_CUSTOM_END", 7 * 60);
    }

    public static boolean isCustomWifiOn() {
        return prefs().getBoolean("MODE_CUSTOM_WIFI", false);
    }

    public static boolean isCustomBluetoothOn() {
        return prefs().getBoolean("MODE_CUSTOM_BLUETOOTH", false);
    }

    public static boolean isCustomHapticOn() {
        return prefs().getBoolean("MODE_CUSTOM_HAPTIC", false);
    }

    public static int getCustomBrightness() {
        return prefs().getInt("MODE_CUSTOM_BRIGHT", 50);
    }

    /** The screen timeout of the custom mode, in seconds: 15, 30 or 60. */
    public static int getCustomSleepMinutes() {
        return prefs().getInt("MODE_CUSTOM_SLEEP", 30);
    }

    public static int getCustomVolume() {
        return prefs().getInt("MODE_CUSTOM_VOLUME", 50);
    }

    public static boolean isAutoKillProcessEnabled() {
        return prefs().getBoolean("AUTO_KILL_PROCESS", false);
    }

    public static boolean isAutoEnterSaverEnabled() {
        return prefs().getBoolean("AUTO_ENTER_SAVER", false);
    }

    public static boolean isAutoCloseWifiEnabled() {
        return prefs().getBoolean("AUTO_CLOSE_WIFI", false);
    }

    /** Puts the device settings of the chosen mode in force. */
    public static void applySaverMode() {
        Context context = context();
        // The most-saving mode uses fixed values and leaves the ring volume alone. Every other
        // mode value takes the custom branch with the stored settings.
        if ("SAVER_MODE_MOST".equals(getSaverMode())) {
            SystemSettingsUtils.setBrightnessPercent(context, 20);
            SystemSettingsUtils.setScreenTimeoutSeconds(context, 15);
            SystemSettingsUtils.setWifiEnabled(context, false);
            SystemSettingsUtils.setBluetoothEnabled(context, false);
            SystemSettingsUtils.setHapticFeedbackEnabled(context, false);
        } else {
            SystemSettingsUtils.setBrightnessPercent(context, getCustomBrightness());
            SystemSettingsUtils.setScreenTimeoutSeconds(context, getCustomSleepMinutes());
            SystemSettingsUtils.setRingVolumePercent(context, getCustomVolume());
            SystemSettingsUtils.setWifiEnabled(context, isCustomWifiOn());
            SystemSettingsUtils.setBluetoothEnabled(context, isCustomBluetoothOn());
            SystemSettingsUtils.setHapticFeedbackEnabled(context, isCustomHapticOn());
        }
    }

    /** With the saver on, applies its mode; the custom mode only between its start and end time. */
    public static void refreshPowerSettings() {
        if (!isSaverEnabled()) {
            return;
        }
        if ("SAVER_MODE_CUSTOM".equals(getSaverMode())) {
            Calendar now = Calendar.getInstance();
            // The current time as minutes since midnight, which is the unit the begin and end
            // times use.
            int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
            int begin = getBeginMinutes();
            int end = getEndMinutes();
            // When begin is later than end, the window wraps midnight. With 1320 to 420, 23:00
            // (1380) is inside and 12:00 (720) is not. Equal begin and end give an empty window,
            // so the custom mode is then never applied here.
            boolean inside = begin <= end ? minutes >= begin && minutes < end : minutes >= begin || minutes < end;
            if (!inside) {
                return;
            }
        }
        applySaverMode();
    }
}
