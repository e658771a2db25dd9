/*
 * Binds the custom power-saving panel: it checks the custom-mode radio, shows the stored start and
 * end times, three check boxes and three three-position switchers, and writes each user change to
 * the PreferenceStore. Every write is followed by DeviceHelper.refreshPowerSettings and a
 * POWER_SETTING_CHANGE post, so the order is always store, then apply, then notify. The presenter
 * registers on the EventBus at the end of bindModel and unregisters in onDestroy. While
 * registered, it re-checks its radio on every MODE_SWITCH event, including those posted by other
 * presenters.
 */
package com.caldazo.avengers.presenter;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.fragment.TimePickerFragment;
import com.caldazo.avengers.helper.DeviceHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.avengers.view.ThreeSwitcher;
import com.caldazo.res.R;
import de.greenrobot.event.EventBus;

public class CustomSaverPresenter extends BasePresenter {

    /**
     * Pairs with the register call at the end of bindModel; without it the bus keeps a reference
     * to this presenter and keeps delivering events to it.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        // Views are filled from DeviceHelper before any listener is attached, so setting the
        // initial values writes nothing back to the preferences.
        updateSaverRadio();
        viewHelper.find(R.id.save_custom_radio).setOnClickListener(modeClickListener);
        viewHelper.find(R.id.wifi_switch).setOnClickListener(modeClickListener);
        viewHelper.find(R.id.bluetooth_switch).setOnClickListener(modeClickListener);
        viewHelper.find(R.id.haptic_switch).setOnClickListener(modeClickListener);
        viewHelper.find(R.id.time_start).setOnClickListener(modeClickListener);
        viewHelper.find(R.id.time_end).setOnClickListener(modeClickListener);
        viewHelper.find(R.id.time_start).setText(FormatUtils.formatDuration(DeviceHelper.getBeginMinutes()));
        viewHelper.find(R.id.time_end).setText(FormatUtils.formatDuration(DeviceHelper.getEndMinutes()));
        viewHelper.find(R.id.wifi_switch).setChecked(DeviceHelper.isCustomWifiOn());
        viewHelper.find(R.id.bluetooth_switch).setChecked(DeviceHelper.isCustomBluetoothOn());
        viewHelper.find(R.id.haptic_switch).setChecked(DeviceHelper.isCustomHapticOn());
        initBrightnessSwitch();
        initSleepSwitch();
        initVolumeSwitch();
        // From here on onEventMainThread receives every posted event, until the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * One listener serves all six clickable views and branches on the view id. The radio and the
     * three check boxes fall through to the shared refresh-and-notify at the end. The two time
     * rows return early and leave that work to the picker callback, so nothing is applied until a
     * time is actually set.
     */
    private View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Final so the time picker callbacks below can still write through it after onClick
            // has returned.
            final PreferenceStore prefs = BaseApplication.getInstance().getPreferenceStore();
            if (view.getId() == R.id.save_custom_radio) {
                // MODE_SWITCH makes every registered presenter, this one included, re-read the
                // mode and update its radio.
                prefs.putString("KEY_SAVER_MODE", "SAVER_MODE_CUSTOM");
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.MODE_SWITCH));
            } else if (view.getId() == R.id.wifi_switch) {
                // The cast requires these three views to be CheckBox instances. CompoundButton
                // toggles itself before calling the click listener, so isChecked already holds the
                // new state.
                prefs.putBoolean("MODE_CUSTOM_WIFI", ((CheckBox) view).isChecked());
            } else if (view.getId() == R.id.bluetooth_switch) {
                prefs.putBoolean("MODE_CUSTOM_BLUETOOTH", ((CheckBox) view).isChecked());
            } else if (view.getId() == R.id.haptic_switch) {
                prefs.putBoolean("MODE_CUSTOM_HAPTIC", ((CheckBox) view).isChecked());
            } else if (view.getId() == R.id.time_start) {
                // Splits the stored minutes since midnight into picker arguments; for example 1350
                // gives hour 1350/60 = 22 and minute 1350 - 1320 = 30.
                int minutes = DeviceHelper.getBeginMinutes();
                int hour = minutes / 60;
                TimePickerFragment timePicker = new TimePickerFragment();
                Bundle args = new Bundle();
                args.putInt("time_hour", hour);
                args.putInt("time_minute", minutes - hour * 60);
                timePicker.setArguments(args);
                timePicker.setOnTimeSetListener(new TimePickerFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {
                        // Stores the choice back as minutes since midnight, e.g. 7:15 becomes 7*60
                        // + 15 = 435. The label is then re-read through DeviceHelper, so it shows
                        // what DeviceHelper reports rather than the raw picker values.
                        prefs.putInt("MODE_CUSTOM_BEGIN", hourOfDay * 60 + minute);
                        viewHelper.find(R.id.time_start).setText(FormatUtils.formatDuration(DeviceHelper.getBeginMinutes()));
                        DeviceHelper.refreshPowerSettings();
                        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.POWER_SETTING_CHANGE));
                    }
                });
                timePicker.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "StartTimePicker");
                // Skips the shared refresh at the end of onClick; the callback above performs it
                // once a time is set.
                return;
            } else if (view.getId() == R.id.time_end) {
                // Same split as for the start time, but taken from the end minutes; the picked
                // value is stored under MODE_CUSTOM_END.
                int minutes = DeviceHelper.getEndMinutes();
                int hour = minutes / 60;
                TimePickerFragment timePicker = new TimePickerFragment();
                Bundle args = new Bundle();
                args.putInt("time_hour", hour);
                args.putInt("time_minute", minutes - hour * 60);
                timePicker.setArguments(args);
                timePicker.setOnTimeSetListener(new TimePickerFragment.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(int hourOfDay, int minute) {
                        prefs.putInt("MODE_CUSTOM_END", hourOfDay * 60 + minute);
                        viewHelper.find(R.id.time_end).setText(FormatUtils.formatDuration(DeviceHelper.getEndMinutes()));
                        DeviceHelper.refreshPowerSettings();
                        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.POWER_SETTING_CHANGE));
                    }
                });
                timePicker.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), "EndTimePicker");
                return;
            }
            // Reached only by the radio and check box branches.
            DeviceHelper.refreshPowerSettings();
            EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.POWER_SETTING_CHANGE));
        }
    };

    private void updateSaverRadio() {
        String mode = DeviceHelper.getSaverMode();
        // getSaverMode must not return null, because equals is called on it. Any mode other than
        // SAVER_MODE_CUSTOM unchecks this radio.
        viewHelper.find(R.id.save_custom_radio).setChecked(mode.equals("SAVER_MODE_CUSTOM"));
    }

    private void initBrightnessSwitch() {
        // The view under brightness_switch must be a ThreeSwitcher. Stored values 20, 50 and 80
        // map to left, middle and right; any other value leaves the position as it is. The
        // listener is attached only after setPosition, so restoring the position writes nothing.
        final ThreeSwitcher brightnessSwitcher = (ThreeSwitcher) viewHelper.find(R.id.brightness_switch).getView();
        int brightness = DeviceHelper.getCustomBrightness();
        switch (brightness) {
            case 20:
                brightnessSwitcher.setPosition(ThreeSwitcher.Position.LEFT);
                break;
            case 50:
                brightnessSwitcher.setPosition(ThreeSwitcher.Position.MIDDLE);
                break;
            case 80:
                brightnessSwitcher.setPosition(ThreeSwitcher.Position.RIGHT);
                break;
        }
        brightnessSwitcher.setOnStateChangeListener(new ThreeSwitcher.OnStateChangeListener() {
            @Override
            public void onStateChange(ThreeSwitcher.Position position) {
                final PreferenceStore prefs = BaseApplication.getInstance().getPreferenceStore();
                // The reverse of the mapping above, so a value written here maps back to the same
                // position the next time bindModel runs.
                switch (position) {
                    case LEFT:
                        prefs.putInt("MODE_CUSTOM_BRIGHT", 20);
                        break;
                    case MIDDLE:
                        prefs.putInt("MODE_CUSTOM_BRIGHT", 50);
                        break;
                    case RIGHT:
                        prefs.putInt("MODE_CUSTOM_BRIGHT", 80);
                        break;
                }
                DeviceHelper.refreshPowerSettings();
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.POWER_SETTING_CHANGE));
            }
        });
    }

    private void initSleepSwitch() {
        final ThreeSwitcher sleepSwitcher = (ThreeSwitcher) viewHelper.find(R.id.sleep_switch).getView();
        // Sleep minutes 15, 30 and 60 map to left, middle and right, matching the values the
        // listener below writes; other values leave the position unchanged.
        int sleep = DeviceHelper.getCustomSleepMinutes();
        switch (sleep) {
            case 15:
                sleepSwitcher.setPosition(ThreeSwitcher.Position.LEFT);
                break;
            case 30:
                sleepSwitcher.setPosition(ThreeSwitcher.Position.MIDDLE);
                break;
            case 60:
                sleepSwitcher.setPosition(ThreeSwitcher.Position.RIGHT);
                break;
        }
        sleepSwitcher.setOnStateChangeListener(new ThreeSwitcher.OnStateChangeListener() {
            @Override
            public void onStateChange(ThreeSwitcher.Position position) {
                final PreferenceStore prefs = BaseApplication.getInstance().getPreferenceStore();
                switch (position) {
                    case LEFT:
                        prefs.putInt("MODE_CUSTOM_SLEEP", 15);
                        break;
                    case MIDDLE:
                        prefs.putInt("MODE_CUSTOM_SLEEP", 30);
                        break;
                    case RIGHT:
                        prefs.putInt("MODE_CUSTOM_SLEEP", 60);
                        break;
                }
                DeviceHelper.refreshPowerSettings();
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.POWER_SETTING_CHANGE));
            }
        });
    }

    private void initVolumeSwitch() {
        final ThreeSwitcher volumeSwitcher = (ThreeSwitcher) viewHelper.find(R.id.volume_switch).getView();
        // Volume 0, 50 and 100 map to left, middle and right, matching what the listener writes;
        // other stored values leave the position unchanged.
        int volume = DeviceHelper.getCustomVolume();
        switch (volume) {
            case 0:
                volumeSwitcher.setPosition(ThreeSwitcher.Position.LEFT);
                break;
            case 50:
                volumeSwitcher.setPosition(ThreeSwitcher.Position.MIDDLE);
                break;
            case 100:
                volumeSwitcher.setPosition(ThreeSwitcher.Position.RIGHT);
                break;
        }
        volumeSwitcher.setOnStateChangeListener(new ThreeSwitcher.OnStateChangeListener() {
            @Override
            public void onStateChange(ThreeSwitcher.Position position) {
                final PreferenceStore prefs = BaseApplication.getInstance().getPreferenceStore();
                switch (position) {
                    case LEFT:
                        prefs.putInt("MODE_CUSTOM_VOLUME", 0);
                        break;
                    case MIDDLE:
                        prefs.putInt("MODE_CUSTOM_VOLUME", 50);
                        break;
                    case RIGHT:
                        prefs.putInt("MODE_CUSTOM_VOLUME", 100);
                        break;
                }
                DeviceHelper.refreshPowerSettings();
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.POWER_SETTING_CHANGE));
            }
        });
    }

    /**
     * EventBus calls this on the main thread for each posted event. Only MODE_SWITCH is acted on,
     * so the POWER_SETTING_CHANGE events this presenter posts are ignored here.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.MODE_SWITCH) {
            updateSaverRadio();
        }
    }

}
