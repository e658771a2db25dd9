/*
 * Reads and changes device settings for a quick-settings style screen: ring volume, brightness,
 * rotation, screen timeout, haptics, sound effects, Wi-Fi, Bluetooth, sync, airplane mode, GPS and
 * mobile data. Writes to Settings.System are guarded by canWriteSettings, and many getters also
 * return a fixed default (false, 50 or 0) when it fails. Exceptions are logged and swallowed, so
 * callers always get a value back and never see an error.
 */
package com.caldazo.avengers.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
public class SystemSettingsUtils {

    /**
     * volumePercent is scaled to the ring stream's maximum with integer division, e.g. 50% of a
     * maximum of 7 gives 3. Flags are 0, so no volume UI or sound is shown.
     */
    public static void setRingVolumePercent(Context context, int volumePercent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        int value = ringVolume * volumePercent / 100;
        audioManager.setStreamVolume(AudioManager.STREAM_RING, value, 0);
    }

    /**
     * Returns silently without write-settings permission, so the caller cannot tell whether the
     * mode changed.
     */
    public static void setAutoBrightness(Context context, boolean open) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, open ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reflects the global master auto-sync switch, not the sync state of any single account.
     */
    public static boolean isAutoSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Before Android M overlay permission came with installation, so true is returned without
     * checking.
     */
    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.canDrawOverlays(context);
    }

    public static void setBrightnessPercent(Context context, int brightnessPercent) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return;
        }
        try {
            // Maps 0–100 onto the 0–255 brightness range with truncation, e.g. 50 gives 127.
            int value = 255 * brightnessPercent / 100;
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setAutoRotation(Context context, boolean open) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, open ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before Android M the WRITE_SETTINGS permission needed no runtime grant, so true is returned
     * there.
     */
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return Settings.System.canWrite(context);
    }

    /**
     * The system stores the timeout in milliseconds, so 30 seconds is written as 30000.
     */
    public static void setScreenTimeoutSeconds(Context context, int timeoutSeconds) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeoutSeconds * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing on devices with no Bluetooth adapter, and only calls enable or disable when the
     * current state differs from the wanted one.
     */
    public static void setBluetoothEnabled(Context context, boolean enabled) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        if (enabled && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else if (!enabled && bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.disable();
        }
    }

    /**
     * Returns false both when the setting is off and when write-settings permission is missing, so
     * the two cases are not told apart.
     */
    public static boolean isHapticFeedbackEnabled(Context context) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return false;
        }

        boolean result = false;
        try {
            result = Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void setWifiEnabled(Context context, boolean enabled) {
        // The WifiManager is taken from the application context rather than the passed context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enabled);
    }

    public static boolean isSoundEffectsEnabled(Context context) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return false;
        }

        boolean result = false;
        try {
            result = Settings.System.getInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getRingVolumePercent(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Scales the current ring volume to a percent with truncation, e.g. 3 of 7 gives 300 / 7 =
        // 42, so a set-then-get round trip can drift from 50 to 42.
        return audioManager.getStreamVolume(AudioManager.STREAM_RING) * 100 / ringVolume;
    }

    public static void setHapticFeedbackEnabled(Context context, boolean enabled) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called from a non-activity context; a missing settings
     * screen is logged and ignored.
     */
    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void setSoundEffectsEnabled(Context context, boolean enabled) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return;
        }
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openPowerUsageSettings(Context context) {
        Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any failure, including a missing Wi-Fi service, yields false.
     */
    public static boolean isWifiEnabled(Context context) {
        boolean result = false;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            result = wifiManager.isWifiEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isBluetoothEnabled(Context context) {
        boolean result = false;
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // A device without Bluetooth gives a null adapter; the resulting exception is caught
            // and false is returned.
            result = bluetoothAdapter.isEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isAutoRotationEnabled(Context context) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return false;
        }

        boolean result = false;
        try {
            result = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isAutoBrightnessEnabled(Context context) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return false;
        }

        boolean result = false;
        try {
            // Returns straight from the try block, so result is only used when the read throws.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false without write-settings permission even though only a read follows.
     */
    public static boolean isAirplaneModeOn(Context context) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return false;
        }

        boolean result = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Before Jelly Bean MR1 the flag lives in Settings.System, afterwards in
            // Settings.Global; any nonzero value means on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                result = Settings.System.getInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, 0) != 0;
            } else {
                result = Settings.Global.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Falls back to 50 when permission is missing or the read fails.
     */
    public static int getBrightnessPercent(Context context) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return 50;
        }
        try {
            // Converts 0–255 back to a percent with truncation: 127 * 100 / 255 = 49, so setting
            // 50 then reading gives 49.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 50;
    }

    public static int getScreenTimeoutSeconds(Context context) {
        if (!SystemSettingsUtils.canWriteSettings(context)) {
            return 0;
        }

        int timeoutSeconds = 0;
        try {
            // Integer division drops the leftover milliseconds, e.g. 15500 becomes 15.
            timeoutSeconds = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT) / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeoutSeconds;
    }

    /**
     * Reports only the GPS provider, not network location; a failing check gives false.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean result = false;
        try {
            result = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isMobileDataEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        try {
            // No public getter is used here: reflection reads ConnectivityManager's private
            // mService binder field and calls its getMobileDataEnabled method.
            Class<?> cmClass = Class.forName(connectivityManager.getClass().getName());
            Field iConnectivityManagerField = cmClass.getDeclaredField("mService");
            iConnectivityManagerField.setAccessible(true);
            Object iConnectivityManager = iConnectivityManagerField.get(connectivityManager);
            Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
            Method getMobileDataEnabled = iConnectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabled.setAccessible(true);
            // Any failure in the reflection chain, such as a missing field or method, leaves the
            // result false.
            result = (Boolean) getMobileDataEnabled.invoke(iConnectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
