/*
 * Drives the main saver on/off switch and the battery time readouts beside it. A tap computes the
 * target state and, when switching on without system write-settings permission, asks for it first.
 * Otherwise it updates the switch look, stores the state, starts or stops the saver service,
 * refreshes the times and slides the icon. BatteryManager updates and POWER_SETTING_CHANGE events
 * refresh the times, and a PERMISSION_REQUEST event for write settings completes a pending
 * switch-on. The battery listener and bus subscription are added in bindModel and removed in
 * onDestroy.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.helper.DeviceHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.SystemSettingsUtils;
import com.caldazo.avengers.view.FloatCircleView;
import com.caldazo.avengers.view.FloatRectView;
import com.caldazo.res.R;
import com.caldazo.walkr.util.TranslationHelper;
import com.caldazo.walkr.util.ViewUtils;
import com.caldazo.walkr.view.WalkrAlertDialog;
import com.nineoldandroids.animation.ObjectAnimator;

import de.greenrobot.event.EventBus;

public class SaverSwitchPresenter extends BasePresenter {

    /**
     * Fetched in bindModel; updateSwitchView and the animators both move it, so bindModel must run
     * before either of them.
     */
    private View iconContainer;
    /**
     * Created together on the first animateSwitch call, so either both are null or both are set.
     */
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().getBatteryManager().removeListener(saverListener);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        iconContainer = viewHelper.find(R.id.switch_icon_container).getView();
        updateSwitchView(DeviceHelper.isSaverEnabled());
        // The first fill uses the battery info carried by the model; later refreshes read fresh
        // info from BatteryManager.
        refreshBatteryInfo(model.batteryInfo);
        if (DeviceHelper.isSaverEnabled()) {
            // Starts the service on bind whenever the stored state says the saver is on, so the
            // service matches the switch.
            DeviceHelper.startSaverService();
        }
        viewHelper.find(R.id.switch_button).setOnClickListener(switchClickListener);
        BaseApplication.getInstance().getBatteryManager().addListener(saverListener);
        EventBus.getDefault().register(this);
    }

    /**
     * Target state of the latest tap, true when the tap is meant to turn the saver on. It outlives
     * the click so the permission event handler can finish a switch-on that the permission dialog
     * interrupted.
     */
    private boolean waitingPermission = false;

    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        private WalkrAlertDialog permissionDialog;

        @Override
        public void onClick(View v) {
            // Set before any early return, so it holds the target even when the tap ends at the
            // permission dialog.
            waitingPermission = !DeviceHelper.isSaverEnabled();
            // Permission is checked only when switching on; switching off goes ahead even without
            // write-settings access.
            if (!SystemSettingsUtils.canWriteSettings(v.getContext()) && waitingPermission) {
                if (permissionDialog == null) {
                    permissionDialog = new WalkrAlertDialog(v.getContext(), R.layout.dialog_default, false);
                    permissionDialog.setCanceledOnTouchOutside(false);
                    permissionDialog.setContentText(R.string.bat_setting_permission);
                    permissionDialog.setButtonListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.alert_button_positive) {
                                Context context = viewHelper.getContext();
                                Intent intent = new Intent(context, PermissionActivity.class);
                                // onEventMainThread reacts only to a PERMISSION_REQUEST event
                                // whose data equals this same action string.
                                intent.putExtra("permission_name", Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                context.startActivity(intent);
                            }
                            permissionDialog.dismiss();
                        }
                    });
                }
                permissionDialog.show();
                return;
            }
            // A tap during the 300 ms slide is ignored, so the running animation finishes before
            // the state can change again.
            if ((showAnimator != null && showAnimator.isRunning()) || (hideAnimator != null && hideAnimator.isRunning())) {
                return;
            }
            // The view jumps straight to its final look and position, then animateSwitch replays
            // the slide from the opposite end. The state is stored before the times are refreshed,
            // so refreshBatteryInfo sees the new state.
            updateSwitchView(waitingPermission);
            setSaverEnabled(waitingPermission);
            refreshBatteryInfo(BatteryManager.readBatteryInfo());
            animateSwitch(waitingPermission);
        }
    };

    private BatteryManager.BatteryListener saverListener = new BatteryManager.BatteryListener() {
        @Override
        public void onUpdate(MarvelModel.BatteryInfo info) {
            refreshBatteryInfo(info);
        }

        @Override
        public void onRecord(MarvelModel.BatteryInfo info) {

        }
    };

    private void refreshBatteryInfo(MarvelModel.BatteryInfo info) {
        // Plugged types 1, 2 and 4 (AC, USB, wireless) get the charge title and charge estimate;
        // unplugged gets the discharge estimate.
        if (info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC ||
                info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB ||
                info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            viewHelper.findCached(R.id.remaining_time).setText(FormatUtils.formatMinutes(DeviceHelper.getChargeRemaining()));
            viewHelper.findCached(R.id.remaining_title).setTextRes(R.string.bat_info_charge);
        } else {
            viewHelper.findCached(R.id.remaining_time).setText(FormatUtils.formatMinutes(DeviceHelper.getDischargeRemaining()));
            viewHelper.findCached(R.id.remaining_title).setTextRes(R.string.bat_info_remain);
        }
        // The saved-time readout shows DeviceHelper's saver estimate only while the saver is on;
        // when it is off, the readout shows zero minutes formatted.
        if (DeviceHelper.isSaverEnabled()) {
            viewHelper.findCached(R.id.save_time).setText(FormatUtils.formatMinutes(DeviceHelper.getSaverRemaining()));
        } else {
            viewHelper.findCached(R.id.save_time).setText(FormatUtils.formatMinutes(0));
        }
    }

    private void setSaverEnabled(boolean enabled) {
        BaseApplication.getInstance().getPreferenceStore().putBoolean("KEY_SAVER_SWITCH", enabled);
        // Posted right after the preference write, so SAVE_SWITCH subscribers such as the off-mark
        // overlay read the new value.
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.SAVE_SWITCH));
        if (!enabled) {
            // Turning off also clears the running flag before stopping the service. Turning on
            // starts the service, then applies the current saver mode and refreshes the power
            // settings, in that order.
            BaseApplication.getInstance().getPreferenceStore().putBoolean("KEY_SAVER_RUNNING", false);
            DeviceHelper.stopSaverService();
        } else {
            DeviceHelper.startSaverService();
            DeviceHelper.applySaverMode();
            DeviceHelper.refreshPowerSettings();
        }
    }

    private void updateSwitchView(boolean enable) {
        FloatCircleView circleView = (FloatCircleView) viewHelper.find(R.id.icon_bg).getView();
        FloatRectView rectView = (FloatRectView) viewHelper.find(R.id.switch_bg).getView();
        Context context = rootView.getContext();
        // On, the icon sits 52 dp to the right, with the dark theme color on the circle and theme
        // colors on the track; off, it sits at 0 with grey colors.
        if (enable) {
            viewHelper.find(R.id.switch_icon).setImageRes(R.drawable.bat_bulb_on);
            TranslationHelper.setTranslationX(iconContainer, ViewUtils.dpToPx(52, rootView.getContext()));
            int color = ThemeHelper.getDarkColor(rootView.getContext());
            circleView.setColors(color, color, color);
            rectView.setColors(ThemeHelper.getPrimaryColor(context), ThemeHelper.getTransColor(context));
        } else {
            viewHelper.find(R.id.switch_icon).setImageRes(R.drawable.bat_bulb_off);
            TranslationHelper.setTranslationX(iconContainer, 0);
            int strokeColor = ContextCompat.getColor(context, R.color.grey_30);
            int fillColor = ContextCompat.getColor(context, R.color.grey_40);
            int bgColor = ContextCompat.getColor(context, R.color.black_40_transparency);
            circleView.setColors(strokeColor, strokeColor, strokeColor);
            rectView.setColors(fillColor, bgColor);
        }
    }

    private void animateSwitch(boolean on) {
        if (showAnimator == null) {
            // Both animators use fixed start and end values (0 and 52 dp), so each run begins at
            // its own start value whatever the current translation is.
            showAnimator = ObjectAnimator.ofFloat(iconContainer, "translationX", 0, ViewUtils.dpToPx(52, rootView.getContext()));
            showAnimator.setDuration(300L);
            hideAnimator = ObjectAnimator.ofFloat(iconContainer, "translationX", ViewUtils.dpToPx(52, rootView.getContext()), 0);
            hideAnimator.setDuration(300L);
        }
        if (!showAnimator.isRunning() && !hideAnimator.isRunning()) {
            if (on) {
                showAnimator.start();
            } else {
                hideAnimator.start();
            }
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventBusHelper.Event event) {
        // The charge and saver estimates depend on the power settings, so any setting change
        // posted by the other presenters refreshes the readout.
        if (event.type == EventBusHelper.Type.POWER_SETTING_CHANGE) {
            refreshBatteryInfo(BatteryManager.readBatteryInfo());
        } else if (event.type == EventBusHelper.Type.PERMISSION_REQUEST
                && ((String) event.data).equals(Settings.ACTION_MANAGE_WRITE_SETTINGS)) {
            boolean enabled = DeviceHelper.isSaverEnabled();
            // Completes the switch-on only if the last tap asked for it and the saver is still
            // off. It uses the same steps as the click handler, with a target of true.
            if (waitingPermission && !enabled) {
                updateSwitchView(true);
                setSaverEnabled(true);
                refreshBatteryInfo(BatteryManager.readBatteryInfo());
                animateSwitch(true);
            }
        }
    }
}
