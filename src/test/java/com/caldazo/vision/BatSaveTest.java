/*
 * Robolectric tests for the battery saver screen, run in a tall 400dp-by-2400dp configuration.
 * setUp installs one package, calls the AppRun helpers, drives a BatSaveActivity through its
 * lifecycle and then fetches the PreferenceStore that the screen writes to. Each test clicks a
 * view or sends a broadcast, usually calls AppRun.settle, and then compares the shown text with
 * stored preference keys or the system brightness setting.
 */
package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.BatSaveActivity;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J15: the battery saver screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class BatSaveTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BatSaveActivity activity;
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        AppRun.installApps(app, new String[]{"com.example.a"}, new long[]{1});
        AppRun.hostServices(app);
        // setup() runs create, start and resume, so the views exist and hold their first values
        // before any test reads them.
        activity = Robolectric.buildActivity(BatSaveActivity.class, new Intent(app, BatSaveActivity.class)).setup().get();
        AppRun.settle();
        // Fetched after the activity is built; the tests read this store to confirm what each
        // click wrote.
        prefs = BaseApplication.getInstance().getPreferenceStore();
    }

    /**
     * A missing view, or one that is not a TextView, ends the test with an exception.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchingTheSaverOnAppliesTheModeAndShowsTheSavedTime() throws Exception {
        assertEquals("8h 0m", text(R.id.remaining_time));
        assertEquals("0h 0m", text(R.id.save_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.off_mark).getVisibility());

        // One click both stores the switch and applies the mode; the checks below read both after
        // settle.
        activity.findViewById(R.id.switch_button).performClick();
        AppRun.settle();
        assertTrue(prefs.getBoolean("KEY_SAVER_SWITCH", false));
        // The most-saving mode adds a third of the eight hours left.
        assertEquals("2h 40m", text(R.id.save_time));
        assertEquals(View.GONE, activity.findViewById(R.id.off_mark).getVisibility());
        // Brightness is set to 20 percent of the 0..255 range: 20 * 255 / 100 = 5100 / 100 = 51 in
        // integer arithmetic.
        assertEquals(20 * 255 / 100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void aScreenOpenedWithTheSaverOnStartsItAndPluggingInShowsTheChargeTime() throws Exception {
        // Stored before a second screen is built, so that screen finds the saver already on when
        // it is created.
        prefs.putBoolean("KEY_SAVER_SWITCH", true);
        BatSaveActivity screen = Robolectric.buildActivity(BatSaveActivity.class, new Intent(app, BatSaveActivity.class)).setup().get();
        AppRun.settle();
        // Opening with the switch on sets the running flag without any click.
        assertTrue(prefs.getBoolean("KEY_SAVER_RUNNING", false));
        // Reports 80 of 100 on AC power; because the broadcast is sticky, it also reaches
        // receivers registered later.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        AppRun.settle();
        assertEquals(app.getString(R.string.bat_info_charge), ((TextView) screen.findViewById(R.id.remaining_title)).getText().toString());
    }

    @Test
    public void customModeAndAutoActionsAreStored() {
        activity.findViewById(R.id.save_custom_radio).performClick();
        assertEquals("SAVER_MODE_CUSTOM", prefs.getString("KEY_SAVER_MODE", ""));
        assertFalse(((Checkable) activity.findViewById(R.id.save_most_radio)).isChecked());
        activity.findViewById(R.id.wifi_switch).performClick();
        assertTrue(prefs.getBoolean("MODE_CUSTOM_WIFI", false));
        ((ViewGroup) activity.findViewById(R.id.sleep_switch)).getChildAt(2).performClick();
        // The third child of the sleep group stores 60; the default of -1 makes a missing key
        // fail.
        assertEquals(60, prefs.getInt("MODE_CUSTOM_SLEEP", -1));
        activity.findViewById(R.id.kill_process_switch).performClick();
        assertTrue(prefs.getBoolean("AUTO_KILL_PROCESS", false));
    }

    @Test
    public void customStartTimeIsPickedOnThisScreenAndStored() throws Exception {
        activity.findViewById(R.id.time_start).performClick();
        AppRun.settle();
        // The cast fails if some other dialog was shown last.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(22, 30);
        // The time is stored only when the positive button is clicked, after updateTime has set
        // 22:30.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stored as minutes since midnight: 22 * 60 + 30 = 1350.
        assertEquals(22 * 60 + 30, prefs.getInt("MODE_CUSTOM_BEGIN", -1));
        assertEquals("22:30", text(R.id.time_start));
    }
}
