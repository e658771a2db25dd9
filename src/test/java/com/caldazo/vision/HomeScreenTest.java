/*
 * Drives the home activity under Robolectric and checks the clean card, the memory-clean list, the
 * menu entries and the prompts shown on later starts. setUp fakes the data partition's space,
 * installs two apps whose sizes add up to the scanned total, grants storage access and brings the
 * home activity to resumed before letting queued work settle. The tests then click views, post
 * EventBus events or cycle the activity controller. They assert on stored preferences, the newest
 * dialog and the next started intent.
 */
package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.MemCleanFragment;
import com.caldazo.avengers.fragment.SettingFragment;
import com.caldazo.avengers.fragment.ShopFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;
import com.caldazo.walkr.view.WalkrRecyclerView;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

/** J3 to J5: the home cleaner list, the home menu and the start prompts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class HomeScreenTest {
    /**
     * The Robolectric application, whose shadow records started activities and granted permissions
     * during the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so the start-count test can cycle the same activity through pause, stop, start and
     * resume.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Registers 1000 blocks, 400 free and 400 available for the data directory, so storage
        // figures read through StatFs are fixed.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        // The two sizes, 3,000,000 and 1,000,000, are what the clean card later sums to 4,000,000.
        AppRun.installApps(app, new String[]{"com.example.a", "com.example.b"}, new long[]{3_000_000, 1_000_000});
        AppRun.hostServices(app);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // setup() takes the activity through create, start, resume and becoming visible.
        controller = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        activity = controller.get();
        // Lets the scan and other queued work finish before any test reads the screen.
        AppRun.settle();
    }

    /**
     * Throws if the id is missing or names a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void cleanListShowsTheScannedCachesAndCleaningEmptiesThem() throws Exception {
        // The scan started in setUp must already be over before the card is read.
        assertEquals(CleanManager.State.SCANNED, CleanManager.Companion.getState());
        // Formatting through FormatUtils keeps the check free of unit and rounding rules:
        // 3,000,000 + 1,000,000 gives 4,000,000.
        assertEquals(FormatUtils.formatBytes(4_000_000), text(R.id.clean_size));

        activity.findViewById(R.id.button_clean).performClick();
        AppRun.settle();
        assertEquals(CleanManager.State.CLEANED, CleanManager.Companion.getState());
        assertEquals(app.getString(R.string.clean_done), text(R.id.clean_title));
        // The card shows what the clean freed.
        assertEquals(FormatUtils.formatBytes(4_000_000), text(R.id.clean_size));
    }

    @Test
    public void memCleanFragmentRebuildsItsCleanRowsAfterAClean() throws Exception {
        Intent intent = new Intent(app, ThemeActivity.class).putExtra("fragment_name", MemCleanFragment.class.getName());
        ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        AppRun.settle();
        WalkrRecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(7, list.getAdapter().getItemCount());
        // getChildAt counts only rows the RecyclerView has laid out; the tall screen set on the
        // class leaves room for them.
        list.getChildAt(0).findViewById(R.id.button_clean).performClick();
        AppRun.settle();
        assertEquals(CleanManager.State.CLEANED, CleanManager.Companion.getState());
        // The list still holds seven rows after the clean, so the clean replaces rows rather than
        // adding any, and the last one, index 6, is then a ROM_CLEAN_ITEM.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(MarvelModel.ModelType.ROM_CLEAN_ITEM, ((MarvelModel) ((WalkrRecyclerView.WalkrAdapter<?>) list.getAdapter()).getItem(6)).type);
    }

    @Test
    public void menuEntriesOpenTheirScreensDialogsAndStorePages() throws Exception {
        activity.findViewById(R.id.menu_setting).performClick();
        AppRun.settle();
        // The settings screen is added under the tag Setting; popping the back stack returns to
        // home so the next menu entry can be reached.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Setting") instanceof SettingFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();

        activity.findViewById(R.id.menu_shop).performClick();
        AppRun.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ShopFragment);
        ViewGroup shop = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(R.id.recycler_view);
        // The shop's third laid-out row has an install button that opens a store page.
        shop.getChildAt(2).findViewById(R.id.install).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only
        // newer starts.
        assertEquals("market://details?id=com.caldazo.thor", shadowOf(app).getNextStartedActivity().getDataString());
        activity.getSupportFragmentManager().popBackStackImmediate();

        activity.findViewById(R.id.menu_feedback).performClick();
        // The feedback entry shows the rate dialog at once, with no settle needed.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.content_rate), ((TextView) rate.findViewById(R.id.alert_content)).getText().toString());
        // The positive button opens this app's own store page and dismisses the dialog.
        rate.findViewById(R.id.alert_button_positive).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        assertFalse(rate.isShowing());

        View floatButton = activity.findViewById(R.id.float_upgrade_button);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_BUTTON_HIDE));
        // A second of main-looper time lets the hide animation finish; a positive translation
        // means the button has moved down out of place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(floatButton.getTranslationY() > 0);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_BUTTON_SHOW));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The show event brings the translation back to zero, within a small float tolerance.
        assertEquals(0f, floatButton.getTranslationY(), 0.01f);

        activity.findViewById(R.id.menu_logo).performClick();
        Dialog ultimate = ShadowDialog.getLatestDialog();
        assertTrue(ultimate.isShowing());
        assertNotNull(ultimate.findViewById(R.id.alert_button_positive));
    }

    @Test
    public void rateAskedOnTheFifthStartAndUpgradeOnTheSeventh() {
        // setUp made the first start; the counters count every start after it too.
        Dialog before = ShadowDialog.getLatestDialog();
        // Starts two to four each run one pause, stop, start and resume cycle and must show no new
        // dialog, so the latest dialog stays the same object.
        for (int start = 2; start <= 4; start++) {
            controller.pause().stop().start().resume();
        }
        assertSame(before, ShadowDialog.getLatestDialog());
        // The fifth start brings up the rate prompt, which offers a never button.
        controller.pause().stop().start().resume();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertNotNull(rate.findViewById(R.id.alert_button_never));
        rate.findViewById(R.id.alert_button_never).performClick();
        // Never stores KEY_RATE_ENABLE as false; reading with the default true makes a missing key
        // fail the check.
        assertFalse(BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_RATE_ENABLE", true));

        controller.pause().stop().start().resume();
        // After the sixth and seventh starts the newest dialog is the upgrade prompt rather than
        // the rate one.
        controller.pause().stop().start().resume();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade != rate && upgrade.isShowing());
        // The upgrade counter reads 0 once the prompt shows; the default -1 makes a missing key
        // fail.
        assertEquals(0, BaseApplication.getInstance().getPreferenceStore().getInt("KEY_UPGRADE_COUNTS", -1));
    }
}
