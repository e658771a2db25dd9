/*
 * Displays battery details and a row of quick system toggles. bindModel stores the application
 * context, sets toggle icons and click handlers through initSettings, fills six battery fields
 * from the model, and then adds statusListener so BatteryManager updates refill the same six
 * fields; onDestroy removes that listener. Every toggle click first checks the write-settings
 * permission: without it, a lazily built dialog offers to open PermissionActivity, and with it the
 * click is dispatched by view id.
 */
package com.caldazo.avengers.presenter;

import static com.caldazo.avengers.helper.FormatUtils.batteryHealthText;
import static com.caldazo.avengers.helper.FormatUtils.batteryStatusText;
import static com.caldazo.avengers.helper.FormatUtils.formatTemperature;
import static com.caldazo.avengers.helper.FormatUtils.formatVoltage;
import static com.caldazo.avengers.helper.FormatUtils.plugTypeText;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.BatteryInfo;
import com.caldazo.avengers.utils.SystemSettingsUtils;
import com.caldazo.res.R;
import com.caldazo.walkr.view.WalkrAlertDialog;

public class BatteryInfoPresenter extends BasePresenter {

    /**
     * Set in bindModel before initSettings runs; initSettings and the click listener both read it,
     * so neither works before bindModel.
     */
    private Context context;

    /**
     * Rewrites the same six fields that bindModel fills at first, with the same formatters, so
     * both paths show identical formats.
     */
    private BatteryManager.BatteryListener statusListener = new BatteryManager.BatteryListener() {
        @Override
        public void onUpdate(BatteryInfo info) {
            viewHelper.find(R.id.status_value).text(batteryStatusText(info.status));
            viewHelper.find(R.id.health_value).text(batteryHealthText(info.health));
            viewHelper.find(R.id.plug_value).text(plugTypeText(info.plugged));
            viewHelper.find(R.id.voltage_value).text(formatVoltage(info.voltage));
            viewHelper.find(R.id.temp_value).text(formatTemperature(info.temperature));
            // Truncating conversion: a percent of 0.5 gives "50%", and 0.999 gives "99%".
            viewHelper.find(R.id.level_value).text(String.valueOf((int) (info.percent * 100)) + "%");
        }

        @Override
        public void onRecord(BatteryInfo info) {
        }
    };

    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        // Built on the first click that lacks permission and reused afterwards, so its button
        // listener is wired only once.
        private WalkrAlertDialog alertDialog;

        @Override
        public void onClick(View v) {
            // The permission gate covers all six buttons, including the two that only open
            // settings screens.
            if (!SystemSettingsUtils.canWriteSettings(context)) {
                if (alertDialog == null) {
                    // Takes the activity that is current when the dialog is first created; later
                    // clicks show that same dialog.
                    alertDialog = new WalkrAlertDialog(BaseApplication.getInstance().getActivity(), R.layout.dialog_default, false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setContentText(R.string.bat_setting_permission);
                    alertDialog.setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the positive button starts PermissionActivity; any button press
                            // reaches the dismiss below.
                            if (v.getId() == R.id.alert_button_positive) {
                                // Shadows the field, so the activity starts from the view's
                                // context rather than from the stored application context.
                                Context context = viewHelper.getContext();
                                Intent intent = new Intent(context, PermissionActivity.class);
                                // Passes the write-settings action under the "permission_name" key
                                // for PermissionActivity.
                                intent.putExtra("permission_name", Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                context.startActivity(intent);
                            }
                            alertDialog.dismiss();
                        }
                    });
                }
                alertDialog.show();
            } else {
                // Each toggle below reads the current state, sets the opposite and swaps the icon
                // to the new state without reading it back.
                int id = v.getId();
                if (id == R.id.setting_info) {
                    SystemSettingsUtils.openPowerUsageSettings(context);
                } else if (id == R.id.setting_wifiset) {
                    SystemSettingsUtils.openWifiSettings(context);
                } else if (id == R.id.setting_wifi) {
                    if (SystemSettingsUtils.isWifiEnabled(context)) {
                        SystemSettingsUtils.setWifiEnabled(context, false);
                        viewHelper.find(R.id.setting_wifi).image(R.drawable.setting_wifi_off);
                    } else {
                        SystemSettingsUtils.setWifiEnabled(context, true);
                        viewHelper.find(R.id.setting_wifi).image(R.drawable.setting_wifi_on);
                    }
                } else if (id == R.id.setting_bluetooth) {
                    if (SystemSettingsUtils.isBluetoothEnabled(context)) {
                        SystemSettingsUtils.setBluetoothEnabled(context, false);
                        viewHelper.find(R.id.setting_bluetooth).image(R.drawable.setting_bluetooth_off);
                    } else {
                        SystemSettingsUtils.setBluetoothEnabled(context, true);
                        viewHelper.find(R.id.setting_bluetooth).image(R.drawable.setting_bluetooth_on);
                    }
                } else if (id == R.id.setting_auto) {
                    if (SystemSettingsUtils.isAutoBrightnessEnabled(context)) {
                        SystemSettingsUtils.setAutoBrightness(context, false);
                        viewHelper.find(R.id.setting_auto).image(R.drawable.setting_auto_off);
                    } else {
                        SystemSettingsUtils.setAutoBrightness(context, true);
                        viewHelper.find(R.id.setting_auto).image(R.drawable.setting_auto_on);
                    }
                } else if (id == R.id.setting_rotation) {
                    if (SystemSettingsUtils.isAutoRotationEnabled(context)) {
                        SystemSettingsUtils.setAutoRotation(context, false);
                        viewHelper.find(R.id.setting_rotation).image(R.drawable.setting_rotation_off);
                    } else {
                        SystemSettingsUtils.setAutoRotation(context, true);
                        viewHelper.find(R.id.setting_rotation).image(R.drawable.setting_rotation_on);
                    }
                }
            }
        }
    };

    private void initSettings() {
        // Only enabled states change icons here; a disabled setting keeps whatever image the view
        // already has.
        if (SystemSettingsUtils.isWifiEnabled(context)) {
            viewHelper.find(R.id.setting_wifi).image(R.drawable.setting_wifi_on);
        }
        if (SystemSettingsUtils.isBluetoothEnabled(context)) {
            viewHelper.find(R.id.setting_bluetooth).image(R.drawable.setting_bluetooth_on);
        }
        if (SystemSettingsUtils.isAutoRotationEnabled(context)) {
            viewHelper.find(R.id.setting_rotation).image(R.drawable.setting_rotation_on);
        }
        if (SystemSettingsUtils.isAutoBrightnessEnabled(context)) {
            viewHelper.find(R.id.setting_auto).image(R.drawable.setting_auto_on);
        }

        // All six views share one listener, which tells them apart by view id.
        viewHelper.find(R.id.setting_info).clicked(settingClickListener);
        viewHelper.find(R.id.setting_wifiset).clicked(settingClickListener);
        viewHelper.find(R.id.setting_wifi).clicked(settingClickListener);
        viewHelper.find(R.id.setting_bluetooth).clicked(settingClickListener);
        viewHelper.find(R.id.setting_auto).clicked(settingClickListener);
        viewHelper.find(R.id.setting_rotation).clicked(settingClickListener);
    }

    @Override
    protected void onDestroy() {
        // Undoes the addListener at the end of bindModel.
        BaseApplication.getInstance().getBatteryManager().removeListener(statusListener);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        context = BaseApplication.getInstance().getApplicationContext();

        initSettings();

        // Initial fill from the model's snapshot; once the listener below is added, statusListener
        // keeps these fields current.
        viewHelper.find(R.id.status_value).text(batteryStatusText(model.batteryInfo.status));
        viewHelper.find(R.id.health_value).text(batteryHealthText(model.batteryInfo.health));
        viewHelper.find(R.id.plug_value).text(plugTypeText(model.batteryInfo.plugged));
        viewHelper.find(R.id.voltage_value).text(formatVoltage(model.batteryInfo.voltage));
        viewHelper.find(R.id.temp_value).text(formatTemperature(model.batteryInfo.temperature));
        viewHelper.find(R.id.level_value).text(String.valueOf((int) (model.batteryInfo.percent * 100)) + "%");

        // Added last, after every view is set up.
        BaseApplication.getInstance().getBatteryManager().addListener(statusListener);
    }
}
