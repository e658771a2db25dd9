/*
 * Checks the settings screen reached from the home menu: warning thresholds, the floating window
 * and its overlay permission round trip, unit, notification and theme options, outside links, the
 * whitelist and the permission card. setUp installs two apps, opens the home activity, taps the
 * settings entry and keeps the preference store, which most assertions read back. Dialog input
 * goes through the latest dialog and started screens through the next started intent. Screens
 * opened by intent are then built by hand from that same intent.
 */
package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.text.SpannableString;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.OneBoostActivity;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.WhistListFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.res.R;
import com.caldazo.walkr.view.WalkrRecyclerView;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** J6, J7 and J9: the settings screen, the whitelist and the permission requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    /**
     * The app's preference store, read after each tap to see what was saved.
     */
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        AppRun.installApps(app, new String[]{"com.example.a", "com.example.b"}, new long[]{1, 1});
        AppRun.hostServices(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppRun.settle();
        // The settings entry adds the settings fragment inside the home activity, so its views are
        // found through the activity.
        activity.findViewById(R.id.menu_setting).performClick();
        AppRun.settle();
        prefs = BaseApplication.getInstance().getPreferenceStore();
    }

    private View view(int id) {
        // Searches the whole home window, the settings fragment's views included.
        return activity.findViewById(id);
    }

    private void confirmThreshold(String input) {
        // Acts on whichever dialog is newest, so it must be called while the threshold dialog is
        // still the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_edit)).setText(input);
        dialog.findViewById(R.id.input_button_positive).performClick();
    }

    @Test
    public void thresholdsTakeThirtyToEightyOnly() {
        // Turning the warning on stores the switch and reveals the duration radios.
        view(R.id.switch_warning).performClick();
        assertTrue(prefs.getBoolean("KEY_WARNING_SWITCH", false));
        assertEquals(View.VISIBLE, view(R.id.radiao_10).getVisibility());

        view(R.id.threshold_bat).performClick();
        // 29 is rejected: a range toast appears and the dialog stays open for another try.
        confirmThreshold("29");
        assertEquals(app.getString(R.string.set_warning_range_C), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // An empty entry stores nothing, so the default -1 comes back.
        confirmThreshold("");
        assertEquals(-1, prefs.getInt("KEY_WARNING_BAT", -1));
        // 45 is accepted, shown with a Celsius sign, and the dialog closes.
        confirmThreshold("45");
        assertEquals(45, prefs.getInt("KEY_WARNING_BAT", -1));
        assertEquals("45°C", ((TextView) view(R.id.threshold_bat)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        view(R.id.radiao_10).performClick();
        // 600000 is 10 × 60 × 1000; only the tapped radio stays checked.
        assertEquals(600000, prefs.getInt("KEY_WARNING_DURATION", -1));
        assertTrue(((Checkable) view(R.id.radiao_10)).isChecked());
        assertFalse(((Checkable) view(R.id.radiao_5)).isChecked() || ((Checkable) view(R.id.radiao_15)).isChecked());
    }

    @Test
    public void floatingWindowAsksForOverlayPermissionFirst() {
        // Without overlay permission the switch stays off and an explaining dialog appears first.
        view(R.id.switch_float_desktop).performClick();
        assertFalse(((CheckBox) view(R.id.switch_float_desktop)).isChecked());
        // Its positive button starts PermissionActivity with the overlay settings action under
        // permission_name.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_button_positive).performClick();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getStringExtra("permission_name"));

        // The system screen grants the permission; PermissionActivity reports it on return.
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // PermissionActivity forwards to the system screen for that action.
        Intent system = shadowOf(permission).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, system.getAction());
        // Allowing overlays before the result arrives means PermissionActivity finds the
        // permission granted when it gets the result.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(permission).receiveResult(system, Activity.RESULT_OK, null);
        // On the result the permission screen finishes, and the switch turns on and is stored.
        assertTrue(permission.isFinishing());
        assertTrue(((CheckBox) view(R.id.switch_float_desktop)).isChecked());
        assertTrue(prefs.getBoolean("KEY_FLOATING_DESKTOP_SWITCH", false));

        // Picking RAM stores the type name and unchecks the CPU choice.
        view(R.id.desktop_radio_ram).performClick();
        assertEquals("FLOATING_TYPE_RAM", prefs.getString("KEY_FLOATING_DESKTOP_TYPE", ""));
        assertFalse(((Checkable) view(R.id.desktop_radio_cpu)).isChecked());
    }

    @Test
    public void themeUnitAndNotificationAreStored() {
        // Unticking Celsius makes temperatures format in Fahrenheit: 37 × 9 / 5 + 32 = 98.6, shown
        // as 98, so the fraction is dropped rather than rounded.
        view(R.id.check_box_temp).performClick();
        assertFalse(prefs.getBoolean("KEY_TEMP_CELSIUS", true));
        assertEquals("98°F", FormatUtils.formatTemperature(37));
        view(R.id.check_box_notify).performClick();
        assertFalse(prefs.isNotifyEnabled());
        // Picking a theme stores its name, finishes this activity and starts HomeActivity again.
        view(R.id.theme_stark).performClick();
        assertEquals("MARVEL_THEME_STARK", prefs.getString("KEY_MARVEL_THEME", ""));
        assertTrue(activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirPagesAndBackClosesTheSettings() {
        view(R.id.setting_apps).performClick();
        // The apps entry opens a publisher search in the store.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
        view(R.id.setting_rate).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        // The boost entry starts OneBoostActivity, leaving the settings fragment as the single
        // back stack entry.
        view(R.id.setting_boost).performClick();
        assertEquals(OneBoostActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((HomeActivity) activity).getSupportFragmentManager().getBackStackEntryCount());
        view(R.id.button_back).performClick();
        // The back button's pop is queued, so the main looper is idled before the count drops to
        // zero.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, ((HomeActivity) activity).getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void whitelistListsTheAppsAndATapTogglesOne() throws Exception {
        // The whitelist entry starts a ThemeActivity hosting WhistListFragment, named in the
        // fragment_name extra.
        view(R.id.setting_whitelist).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WhistListFragment.class.getName(), intent.getStringExtra("fragment_name"));
        // One app's label is styled text.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.b").applicationInfo.nonLocalizedLabel = new SpannableString("b");
        // The label is changed before the screen is built so the list reads the styled one.
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        AppRun.settle();
        WalkrRecyclerView list = screen.findViewById(R.id.recycler_view);
        // The header, then the two apps; the loading row is gone.
        assertEquals(3, list.getAdapter().getItemCount());
        // Index 1 is the first app, below the header.
        View row = list.getChildAt(1);
        String label = ((TextView) row.findViewById(R.id.app_name)).getText().toString();
        // A tap adds the app to the whitelist set and checks its box; a second tap removes it
        // again.
        row.performClick();
        assertEquals(1, prefs.getStringSet("KEY_CLEAN_WHITELIST").size());
        assertTrue(((Checkable) row.findViewById(R.id.item_check)).isChecked());
        row.performClick();
        assertTrue(prefs.getStringSet("KEY_CLEAN_WHITELIST").isEmpty());
        // The first app's label, read before the taps, must not come out empty.
        assertFalse(label.isEmpty());
    }

    @Test
    public void permissionCardLeavesOnItsOwnPermissionsReportOnly() {
        // A permission card carries its display text in data and the settings action it asks for
        // in extraData.
        MarvelModel card = new MarvelModel(MarvelModel.ModelType.COMMON_PERMISSION);
        card.data = "Usage access";
        card.extraData = Settings.ACTION_USAGE_ACCESS_SETTINGS;
        // The card and a divider make two rows.
        WalkrRecyclerView list = CardsTest.bind(activity, card, new MarvelModel(MarvelModel.ModelType.COMMON_DIVIDER));
        // Open starts a screen carrying the card's action under permission_name.
        list.getChildAt(0).findViewById(R.id.open).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getStringExtra("permission_name"));

        // A report for another permission leaves both rows in place.
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.PERMISSION_REQUEST, Settings.ACTION_MANAGE_WRITE_SETTINGS));
        assertEquals(2, list.getAdapter().getItemCount());
        // A report naming the card's own action removes the card, so one row remains.
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.PERMISSION_REQUEST, Settings.ACTION_USAGE_ACCESS_SETTINGS));
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
