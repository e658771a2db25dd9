/*
 * Drives the settings screen: bindModel copies stored preferences and manager state into switches,
 * radio groups, checkboxes and threshold labels, then gives each control one of four click
 * listeners. Listeners save each change to the application's PreferenceStore and post an
 * EventBusHelper event; warning controls go to WarningListener. Turning a floating view on needs
 * the overlay permission, so without it the switch is reset and a dialog leads to
 * PermissionActivity. A later PERMISSION_REQUEST event for that permission makes onEventMainThread
 * turn on each floating view last requested on. Subscription runs from bindModel to onDestroy.
 */
package com.caldazo.avengers.presenter;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.WhistListFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.FloatingDesktopManager;
import com.caldazo.avengers.manager.FloatingStatusManager;
import com.caldazo.avengers.manager.TempWarning;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.service.MarvelService;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.avengers.utils.BoostUtils;
import com.caldazo.avengers.utils.SystemSettingsUtils;
import com.caldazo.walkr.util.MarketUtils;
import com.caldazo.ui.res.R;
import com.caldazo.walkr.view.ExpandableLayout;
import com.caldazo.walkr.view.WalkrAlertDialog;

import de.greenrobot.event.EventBus;

public class SettingsPresenter extends BasePresenter {

    /**
     * Set in bindModel and used for the overlay check, back navigation, rating, developer apps and
     * boost, so bindModel must run before any of these clicks.
     */
    private FragmentActivity activity;
    /**
     * Built on the first call to ensureOverlayPermission that finds no permission, then reused.
     */
    private WalkrAlertDialog permissionDialog;
    /**
     * Last state the user requested with the desktop switch. It stays true even when the switch is
     * unchecked for lack of permission, so onEventMainThread knows to turn the view on later.
     */
    private boolean floatDesktopOn = false;
    /**
     * Same role as floatDesktopOn, for the status floating switch.
     */
    private boolean floatStatusOn = false;

    /**
     * Handles the desktop floating switch, its CPU, battery and RAM type radios and its background
     * checkbox; each type choice is saved under KEY_FLOATING_DESKTOP_TYPE and announced with
     * FLOAT_DESKTOP_STYLE.
     */
    private View.OnClickListener desktopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PreferenceStore preferenceStore = BaseApplication.getInstance().getPreferenceStore();
            int id = v.getId();
            String value;
            if (id == R.id.switch_float_desktop) {
                CheckBox checkBox = (CheckBox) v;
                floatDesktopOn = checkBox.isChecked();
                // Turning on without permission shows the dialog and unchecks the box without
                // saving anything. Turning off skips the permission check because of the
                // short-circuit and always reaches setFloatDesktopEnabled(false).
                if (floatDesktopOn && !ensureOverlayPermission()) {
                    checkBox.setChecked(false);
                } else {
                    setFloatDesktopEnabled(floatDesktopOn);
                }
            } else if (id == R.id.desktop_radio_cpu) {
                // The three radios are kept mutually exclusive by hand: the clicked one is checked
                // and the other two are cleared before the type is saved.
                viewHelper.find(R.id.desktop_radio_cpu).checked(true);
                viewHelper.find(R.id.desktop_radio_bat).checked(false);
                viewHelper.find(R.id.desktop_radio_ram).checked(false);
                value = "FLOATING_TYPE_CPU";
                preferenceStore.putString("KEY_FLOATING_DESKTOP_TYPE", value);
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_DESKTOP_STYLE));
            } else if (id == R.id.desktop_radio_bat) {
                viewHelper.find(R.id.desktop_radio_bat).checked(true);
                viewHelper.find(R.id.desktop_radio_cpu).checked(false);
                viewHelper.find(R.id.desktop_radio_ram).checked(false);
                value = "FLOATING_TYPE_BAT";
                preferenceStore.putString("KEY_FLOATING_DESKTOP_TYPE", value);
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_DESKTOP_STYLE));
            } else if (id == R.id.desktop_radio_ram) {
                viewHelper.find(R.id.desktop_radio_ram).checked(true);
                viewHelper.find(R.id.desktop_radio_cpu).checked(false);
                viewHelper.find(R.id.desktop_radio_bat).checked(false);
                value = "FLOATING_TYPE_RAM";
                preferenceStore.putString("KEY_FLOATING_DESKTOP_TYPE", value);
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_DESKTOP_STYLE));
            } else if (id == R.id.check_bg_desktop) {
                boolean trans = ((CheckBox) v).isChecked();
                preferenceStore.putBoolean("KEY_FLOATING_DESKTOP_TRANS", trans);
                // This event carries the new transparency flag as its payload.
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_DESKTOP_TRANS, trans));
            }
        }
    };
    /**
     * Mirror of desktopListener for the status floating view, using the KEY_FLOATING_STATUS_
     * preferences and FLOAT_STATUS_ events.
     */
    private View.OnClickListener statusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PreferenceStore preferenceStore = BaseApplication.getInstance().getPreferenceStore();
            int id = v.getId();
            String value;
            if (id == R.id.switch_float_status) {
                CheckBox checkBox = (CheckBox) v;
                floatStatusOn = checkBox.isChecked();
                if (floatStatusOn && !ensureOverlayPermission()) {
                    checkBox.setChecked(false);
                } else {
                    setFloatStatusEnabled(floatStatusOn);
                }
            } else if (id == R.id.status_radio_cpu) {
                viewHelper.find(R.id.status_radio_cpu).checked(true);
                viewHelper.find(R.id.status_radio_bat).checked(false);
                viewHelper.find(R.id.status_radio_ram).checked(false);
                value = "FLOATING_TYPE_CPU";
                preferenceStore.putString("KEY_FLOATING_STATUS_TYPE", value);
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_STATUS_STYLE));
            } else if (id == R.id.status_radio_bat) {
                viewHelper.find(R.id.status_radio_bat).checked(true);
                viewHelper.find(R.id.status_radio_cpu).checked(false);
                viewHelper.find(R.id.status_radio_ram).checked(false);
                value = "FLOATING_TYPE_BAT";
                preferenceStore.putString("KEY_FLOATING_STATUS_TYPE", value);
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_STATUS_STYLE));
            } else if (id == R.id.status_radio_ram) {
                viewHelper.find(R.id.status_radio_ram).checked(true);
                viewHelper.find(R.id.status_radio_cpu).checked(false);
                viewHelper.find(R.id.status_radio_bat).checked(false);
                value = "FLOATING_TYPE_RAM";
                preferenceStore.putString("KEY_FLOATING_STATUS_TYPE", value);
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_STATUS_STYLE));
            } else if (id == R.id.check_bg_status) {
                boolean trans = ((CheckBox) v).isChecked();
                preferenceStore.putBoolean("KEY_FLOATING_STATUS_TRANS", trans);
                // Unlike the desktop branch, this event is posted without the flag; the value
                // exists only in the saved preference.
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_STATUS_TRANS));
            }
        }
    };
    /**
     * Warning switch, duration radios and threshold rows go through WarningListener, which reaches
     * back into this presenter's viewHelper and itemView.
     */
    private View.OnClickListener warningListener = new WarningListener(this);
    /**
     * Handles navigation, theme, temperature unit, notification, whitelist, store and boost
     * entries.
     */
    private View.OnClickListener settingsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PreferenceStore preferenceStore = BaseApplication.getInstance().getPreferenceStore();
            int id = v.getId();
            if (id == R.id.setting_upgrade) {
                MarketUtils.openMarket(v.getContext(), "com.caldazo.marvel");
            } else if (id == R.id.button_back) {
                // Leaves the settings screen by popping the hosting activity's fragment back
                // stack.
                activity.getSupportFragmentManager().popBackStack();
            } else if (id == R.id.theme_hulk) {
                saveTheme("MARVEL_THEME_HULK");
            } else if (id == R.id.theme_stark) {
                saveTheme("MARVEL_THEME_STARK");
            } else if (id == R.id.theme_captain) {
                saveTheme("MARVEL_THEME_CAPTAIN");
            } else if (id == R.id.theme_natalia) {
                saveTheme("MARVEL_THEME_NATALIA");
            } else if (id == R.id.theme_thor) {
                saveTheme("MARVEL_THEME_THOR");
            } else if (id == R.id.check_box_temp) {
                // Stored inverted: a checked box saves KEY_TEMP_CELSIUS as false. bindModel checks
                // the box from the negated value with default true, so an unset preference shows
                // unchecked, which means Celsius.
                preferenceStore.putBoolean("KEY_TEMP_CELSIUS", !((CheckBox) v).isChecked());
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.TEMP_SWITCH));
            } else if (id == R.id.check_box_notify) {
                boolean enable = ((CheckBox) v).isChecked();
                preferenceStore.putBoolean("KEY_NOTIFY_SWITCH", enable);
                Context context = v.getContext();
                // The service is started whether the box was checked or cleared; only the saved
                // KEY_NOTIFY_SWITCH value tells the two cases apart.
                Intent serviceIntent = new Intent(context, MarvelService.class);
                context.startService(serviceIntent);
            } else if (id == R.id.setting_whitelist) {
                // This local fetches the application's current activity again and hides the
                // activity field within this branch.
                FragmentActivity activity = BaseApplication.getInstance().getActivity();
                Intent intent = new Intent(activity, ThemeActivity.class);
                intent.putExtra("fragment_name", WhistListFragment.class.getName());
                activity.startActivity(intent);
            } else if (id == R.id.setting_rate) {
                MarketUtils.openMarket(activity, activity.getPackageName());
            } else if (id == R.id.setting_apps) {
                MarketUtils.openDeveloperApps(activity);
            } else if (id == R.id.setting_boost) {
                BoostUtils.startBoost(activity);
            }
        }
    };

    /**
     * Saves the theme name and posts THEME_SWITCH with no payload, so the chosen name travels only
     * through the preference.
     */
    private void saveTheme(String theme) {
        PreferenceStore preferenceStore = BaseApplication.getInstance().getPreferenceStore();
        preferenceStore.putString("KEY_MARVEL_THEME", theme);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.THEME_SWITCH));
    }

    /**
     * Applies one desktop on/off state everywhere: the switch, KEY_FLOATING_DESKTOP_SWITCH, a
     * FLOAT_DESKTOP_SWITCH event carrying the flag, and the expandable options block. The switch
     * is set here too because onEventMainThread calls this after a permission event, when the
     * switch had been left unchecked.
     */
    private void setFloatDesktopEnabled(boolean enabled) {
        viewHelper.find(R.id.switch_float_desktop).checked(enabled);
        BaseApplication.getInstance().getPreferenceStore().putBoolean("KEY_FLOATING_DESKTOP_SWITCH", enabled);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_DESKTOP_SWITCH, enabled));
        ExpandableLayout expandableLayout = (ExpandableLayout) viewHelper.id(R.id.float_desktop).view();
        if (enabled) {
            expandableLayout.expand();
        } else {
            expandableLayout.collapse();
        }
    }

    /**
     * Same steps as setFloatDesktopEnabled, applied to the status floating view.
     */
    private void setFloatStatusEnabled(boolean enabled) {
        viewHelper.find(R.id.switch_float_status).checked(enabled);
        BaseApplication.getInstance().getPreferenceStore().putBoolean("KEY_FLOATING_STATUS_SWITCH", enabled);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_STATUS_SWITCH, enabled));
        ExpandableLayout expandableLayout = (ExpandableLayout) viewHelper.id(R.id.float_status).view();
        if (enabled) {
            expandableLayout.expand();
        } else {
            expandableLayout.collapse();
        }
    }

    /**
     * Returns true at once when overlay drawing is already allowed. Otherwise it shows the
     * explanation dialog and returns false so the caller unchecks its switch; turning the view on
     * then waits for a PERMISSION_REQUEST event.
     */
    private boolean ensureOverlayPermission() {
        boolean prevPermGranted = SystemSettingsUtils.canDrawOverlays(activity);
        if (!prevPermGranted) {
            if (permissionDialog == null) {
                // The dialog is attached to the application's current activity, while the
                // permission check above uses the activity field.
                permissionDialog = new WalkrAlertDialog(
                        BaseApplication.getInstance().getActivity(),
                        R.layout.dialog_default, false);
                permissionDialog.setCanceledOnTouchOutside(false);
                permissionDialog.setContentText(R.string.bat_setting_permission);
                permissionDialog.setButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the positive button opens PermissionActivity, passing the overlay
                        // settings action as permission_name; every button then closes the dialog.
                        if (v.getId() == R.id.alert_button_positive) {
                            Context context = viewHelper.getContext();
                            Intent intent = new Intent(context, PermissionActivity.class);
                            intent.putExtra("permission_name", Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            context.startActivity(intent);
                        }
                        permissionDialog.dismiss();
                    }
                });
            }
            permissionDialog.show();
        } else {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        // Assigned first because several listeners and ensureOverlayPermission read this field.
        activity = BaseApplication.getInstance().getActivity();
        PreferenceStore preferenceStore = BaseApplication.getInstance().getPreferenceStore();

        viewHelper.find(R.id.button_back).click(settingsListener);
        viewHelper.find(R.id.setting_upgrade).click(settingsListener);
        viewHelper.find(R.id.theme_hulk).click(settingsListener);
        viewHelper.find(R.id.theme_stark).click(settingsListener);
        viewHelper.find(R.id.theme_captain).click(settingsListener);
        viewHelper.find(R.id.theme_natalia).click(settingsListener);
        viewHelper.find(R.id.theme_thor).click(settingsListener);

        // floating desktop
        boolean desktopSwitch = FloatingDesktopManager.isSwitchOn();
        // Both the switch and the expanded state of its options block start from
        // FloatingDesktopManager.isSwitchOn().
        viewHelper.find(R.id.switch_float_desktop).click(desktopListener);
        viewHelper.find(R.id.switch_float_desktop).checked(desktopSwitch);
        ((ExpandableLayout) viewHelper.id(R.id.float_desktop).view()).setExpanded(desktopSwitch);
        String desktopType = FloatingDesktopManager.readType(activity);
        // The stored type is compared with the same three strings desktopListener writes; a value
        // matching none leaves all three radios unchecked.
        viewHelper.find(R.id.desktop_radio_cpu).checked(desktopType.equals("FLOATING_TYPE_CPU"));
        viewHelper.find(R.id.desktop_radio_bat).checked(desktopType.equals("FLOATING_TYPE_BAT"));
        viewHelper.find(R.id.desktop_radio_ram).checked(desktopType.equals("FLOATING_TYPE_RAM"));
        viewHelper.find(R.id.desktop_radio_cpu).click(desktopListener);
        viewHelper.find(R.id.desktop_radio_bat).click(desktopListener);
        viewHelper.find(R.id.desktop_radio_ram).click(desktopListener);
        viewHelper.find(R.id.check_bg_desktop).click(desktopListener);
        viewHelper.find(R.id.check_bg_desktop).checked(FloatingDesktopManager.isTransparent());

        // floating status
        boolean statusSwitch = FloatingStatusManager.isSwitchOn();
        viewHelper.find(R.id.switch_float_status).click(statusListener);
        viewHelper.find(R.id.switch_float_status).checked(statusSwitch);
        ((ExpandableLayout) viewHelper.id(R.id.float_status).view()).setExpanded(statusSwitch);
        String statusType = FloatingStatusManager.readType(activity);
        viewHelper.find(R.id.status_radio_cpu).checked(statusType.equals("FLOATING_TYPE_CPU"));
        viewHelper.find(R.id.status_radio_bat).checked(statusType.equals("FLOATING_TYPE_BAT"));
        viewHelper.find(R.id.status_radio_ram).checked(statusType.equals("FLOATING_TYPE_RAM"));
        viewHelper.find(R.id.status_radio_cpu).click(statusListener);
        viewHelper.find(R.id.status_radio_bat).click(statusListener);
        viewHelper.find(R.id.status_radio_ram).click(statusListener);
        viewHelper.find(R.id.check_bg_status).click(statusListener);
        viewHelper.find(R.id.check_bg_status).checked(FloatingStatusManager.isTransparent());

        // warning
        boolean warningSwitch = TempWarning.isWarningEnabled();
        // The warning block takes its switch, thresholds and duration from TempWarning; clicks on
        // it go to the WarningListener instance.
        viewHelper.find(R.id.switch_warning).click(warningListener);
        viewHelper.find(R.id.switch_warning).checked(warningSwitch);
        ((ExpandableLayout) viewHelper.id(R.id.warning_container).view()).setExpanded(warningSwitch);
        viewHelper.id(R.id.threshold_cpu).text(FormatUtils.formatTemperature(TempWarning.getCpuThreshold()));
        viewHelper.id(R.id.threshold_bat).text(FormatUtils.formatTemperature(TempWarning.getBatThreshold()));
        viewHelper.id(R.id.threshold_cpu).click(warningListener);
        viewHelper.id(R.id.threshold_bat).click(warningListener);

        int warningTime = TempWarning.getWarningDuration();
        // Only the three durations WarningListener writes check a radio; for example 600000 checks
        // only radiao_10, and any other stored value leaves all three unchecked.
        viewHelper.id(R.id.radiao_5).checked(warningTime == 300000);
        viewHelper.id(R.id.radiao_10).checked(warningTime == 600000);
        viewHelper.id(R.id.radiao_15).checked(warningTime == 900000);
        viewHelper.id(R.id.radiao_5).click(warningListener);
        viewHelper.id(R.id.radiao_10).click(warningListener);
        viewHelper.id(R.id.radiao_15).click(warningListener);

        viewHelper.find(R.id.check_box_temp).click(settingsListener);
        // Negated because a checked box means KEY_TEMP_CELSIUS is false; see the check_box_temp
        // branch of settingsListener.
        viewHelper.find(R.id.check_box_temp).checked(!preferenceStore.getBoolean("KEY_TEMP_CELSIUS", true));

        viewHelper.find(R.id.check_box_notify).click(settingsListener);
        viewHelper.find(R.id.check_box_notify).checked(preferenceStore.isNotifyEnabled());

        viewHelper.find(R.id.setting_boost).click(settingsListener);
        viewHelper.find(R.id.setting_whitelist).click(settingsListener);
        viewHelper.find(R.id.setting_rate).click(settingsListener);
        viewHelper.find(R.id.setting_apps).click(settingsListener);

        // Shows the app's version name as given by AppUtils.
        viewHelper.find(R.id.about_version_code).text(AppUtils.getVersionName(activity));

        // Subscribes after every control shows its stored state; onDestroy unsubscribes.
        EventBus.getDefault().register(this);
    }

    /**
     * Acts only on a PERMISSION_REQUEST event for the overlay settings action. It turns on each
     * floating view whose switch was last clicked on: with the desktop switch clicked on and the
     * status switch never clicked, only the desktop view is enabled and saved.
     */
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.PERMISSION_REQUEST && ((String) event.data).equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
            if (floatDesktopOn) {
                setFloatDesktopEnabled(true);
            }
            if (floatStatusOn) {
                setFloatStatusEnabled(true);
            }
        }
    }
}
