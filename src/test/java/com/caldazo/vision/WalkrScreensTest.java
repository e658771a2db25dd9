/*
 * Drives four tool screens against two installed packages of 3,000,000 and 1,000,000 bytes,
 * registered in setUp before any screen opens. Each test opens a screen with the open helper,
 * clicks through its buttons and rows, and checks the visible text, the card counts, the database
 * tables and the preferences written by the shared managers. The game tests share state through
 * DBManager and the default EventBus: the picker posts BoostEvent objects, and the game list
 * fragment, hosted by hostGames, reacts to them. The tall screen qualifier matters because rows
 * are read with getChildAt, which only sees rows that are laid out.
 */
package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.CpuCoolActivity;
import com.caldazo.avengers.activity.GameAddActivity;
import com.caldazo.avengers.fragment.BoostEvent;
import com.caldazo.avengers.fragment.GameBoostFragment;
import com.caldazo.avengers.activity.GameBoostActivity;
import com.caldazo.avengers.activity.RomCleanActivity;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.MarvelDBHelper;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.manager.DBManager;
import com.caldazo.res.R;
import com.caldazo.walkr.util.PrefHelper;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J18 to J20: the CPU cooler, the ROM clean, the game picker and the game boost screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class WalkrScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Package a is the larger app at 3,000,000 bytes and package b the smaller at 1,000,000;
        // the cooler, clean and picker tests all depend on these two.
        AppRun.installApps(app, new String[]{"com.example.a", "com.example.b"}, new long[]{3_000_000, 1_000_000});
        AppRun.hostServices(app);
    }

    private <T extends Activity> T open(Intent intent, Class<T> screen) throws Exception {
        // Focus is given after setup because some screens start their animations or scans only
        // when the window gains focus.
        T activity = Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().windowFocusChanged(true).get();
        AppRun.settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts adapter items, including any header or footer spacing items, rather than only
     * laid-out children.
     */
    private static int cards(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void coolerStopsTheAppsShowsTheDoneCardAndASecondTapCloses() throws Exception {
        CpuCoolActivity cool = open(new Intent(), CpuCoolActivity.class);
        // The two user apps, then the footer's space.
        assertEquals(3, cards(cool));
        cool.findViewById(R.id.button_cool).performClick();
        AppRun.settle();
        AppRun.settle();
        // The shadow reports the last package passed to killBackgroundProcesses, so b being last
        // shows that both apps were stopped in list order.
        assertEquals("com.example.b", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // The settle step runs twice because the stop work and the done card it leads to complete
        // in separate stages.
        assertEquals(app.getString(R.string.cool_done), text(cool, R.id.temperature));
        // After cooling, the two app cards give way to the done card, leaving it and the footer.
        assertEquals(2, cards(cool));
        assertEquals(1, DatabaseUtils.queryNumEntries(new DatabaseHelper(app).getReadableDatabase(), "cool_record"));
        assertFalse(cool.isFinishing());
        cool.findViewById(R.id.button_cool).performClick();
        // Once the work is done, the same button closes the screen instead of cooling again.
        assertTrue(cool.isFinishing());
    }

    @Test
    public void romCleanListsTheUserAppsCleansThemAndThenHasNothingToClean() throws Exception {
        // Marking b as a system app and refreshing the clean manager before the screen opens
        // excludes b from the cleanable list.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.b").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        BaseApplication.getInstance().getCleanManager().refresh();
        AppRun.settle();
        RomCleanActivity clean = open(new Intent(), RomCleanActivity.class);
        // The header still shows both apps' sizes together, 3,000,000 + 1,000,000 = 4,000,000
        // bytes, formatted the same way the screen formats it.
        assertEquals(FormatUtils.formatSize(4_000_000), text(clean, R.id.percent));
        // The header's space, the one app that is not a system app, the footer's space.
        assertEquals(3, cards(clean));
        clean.findViewById(R.id.button_clean).performClick();
        // Cleaning runs in steps, so the loop settles until the manager reports CLEANED, giving up
        // after 20 rounds so a stuck clean fails the assertions below rather than hanging.
        for (int i = 0; i < 20 && CleanManager.Companion.getState() != CleanManager.State.CLEANED; i++) {
            AppRun.settle();
        }
        assertEquals(app.getString(R.string.clean_done), text(clean, R.id.percent));
        assertEquals(3, cards(clean));
        // The cleaned total is kept in the preference store under KEY_CLEAN_SIZE.
        assertEquals(4_000_000, BaseApplication.getInstance().getPreferenceStore().getLong("KEY_CLEAN_SIZE", 0));

        RomCleanActivity again = open(new Intent(), RomCleanActivity.class);
        again.findViewById(R.id.button_clean).performClick();
        // A second screen finds nothing left to clean, shows a toast and leaves the button enabled
        // instead of starting a clean.
        assertEquals(app.getString(R.string.clean_nothing), ShadowToast.getTextOfLatestToast());
        assertTrue(again.findViewById(R.id.button_clean).isEnabled());
    }

    /**
     * Records each BoostEvent as its type and data joined by a space; EventBus 2 delivers to
     * public methods named onEvent, so no annotation is needed.
     */
    public static class Events {
        final List<String> seen = new ArrayList<>();

        public void onEvent(BoostEvent event) {
            seen.add(event.getType() + " " + event.getData());
        }
    }

    @Test
    public void gamePickerStoresTheCheckedAppsAndTellsTheGameList() throws Exception {
        // Saving b as a game beforehand should make the picker open with b's row already checked.
        DBManager.Companion.saveGamePackages(Collections.singletonList("com.example.b"));
        Events events = new Events();
        EventBus.getDefault().register(events);
        GameAddActivity picker = open(new Intent(), GameAddActivity.class);
        RecyclerView list = picker.findViewById(R.id.bottom_dialog_content);
        List<String> checked = new ArrayList<>();
        View rowA = null;
        // The loop starts at 1, so child 0 is never read as an app row.
        for (int i = 1; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String label = ((TextView) row.findViewById(R.id.title)).getText().toString();
            if (((Checkable) row.findViewById(R.id.check)).isChecked()) checked.add(label);
            if (label.equals("a")) rowA = row;
        }
        assertEquals(Collections.singletonList("b"), checked);
        rowA.performClick();
        // Two clicks on the same row toggle it on and then off, posting an add event followed by a
        // remove event for package a.
        rowA.performClick();
        assertEquals(Arrays.asList("game_boost_add com.example.a", "game_boost_remove com.example.a"), events.seen);
        // A third click leaves a checked; the stored order, b then a, shows that a is appended
        // after the game that was saved earlier.
        rowA.performClick();
        List<String> stored = new ArrayList<>();
        for (MarvelDBHelper.GameBoost game : DBManager.Companion.getDbHelper().queryGameBoosts(10)) stored.add(game.getPackageName());
        assertEquals(Arrays.asList("com.example.b", "com.example.a"), stored);
    }

    /**
     * Hosts a fresh GameBoostFragment in a plain activity; commitNow attaches it synchronously so
     * its view exists before the recycler view is looked up.
     */
    private RecyclerView hostGames() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GameBoostFragment games = new GameBoostFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, games).commitNow();
        AppRun.settle();
        return games.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void gameListFindsTheGamesOnceThenFollowsThePicker() throws Exception {
        // Only a is flagged as a game, so the first scan should find exactly one game.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.a").applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        RecyclerView list = hostGames();
        assertEquals(1, list.getAdapter().getItemCount());
        // The scan sets KEY_HAVE_SCANED_GAME, which later starts use to skip scanning.
        assertTrue(PrefHelper.INSTANCE.getBoolean("KEY_HAVE_SCANED_GAME", false));
        assertEquals("com.example.a", DBManager.Companion.getDbHelper().queryGameBoosts(10).get(0).getPackageName());

        EventBus.getDefault().post(new BoostEvent("game_boost_remove", "com.example.a"));
        // The remove event empties the list at once and shows the empty tip held by the list's
        // parent.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.empty_tip).getVisibility());
        EventBus.getDefault().post(new BoostEvent("game_boost_add", "com.example.b"));
        // The add event only updates the adapter, so the test measures and lays out the list by
        // hand before child 0 can be clicked.
        list.measure(1080, 1600);
        list.layout(0, 0, 1080, 1600);
        list.getChildAt(0).performClick();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(GameBoostActivity.class.getName(), boost.getComponent().getClassName());
        assertEquals("com.example.b", boost.getStringExtra("package_name"));

        // A later start reads the stored games back instead of scanning.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.b").applicationInfo.category = ApplicationInfo.CATEGORY_GAME;
        // A rescan would now find a and b as games and list two; reading the stored set gives only
        // b, which the picker added.
        assertEquals(1, hostGames().getAdapter().getItemCount());
    }

    @Test
    public void gameBoostLaunchesThePackageOfItsExtras() throws Exception {
        // The icon position extras, 10 and 20, set where the launch animation starts.
        Intent intent = new Intent().putExtra("package_name", "com.example.a").putExtra("icon_x_pos", 10).putExtra("icon_y_pos", 20);
        ActivityController<GameBoostActivity> screen = Robolectric.buildActivity(GameBoostActivity.class, intent.setClass(app, GameBoostActivity.class)).setup();
        // The screen is paused during the icon's flight and comes back.
        screen.get().onWindowFocusChanged(true);
        // Pausing and resuming mid-animation, then refocusing, must still end with the launch
        // button visible.
        GameBoostActivity boost = screen.pause().resume().windowFocusChanged(true).get();
        AppRun.settle();
        assertEquals(View.VISIBLE, boost.findViewById(R.id.launch_button).getVisibility());
        boost.findViewById(R.id.launch_button).performClick();
        // The launch button starts the package named in the extras and closes the boost screen.
        assertEquals("com.example.a", shadowOf(app).getNextStartedActivity().getPackage());
        assertTrue(boost.isFinishing());
    }
}
