/*
 * Robolectric tests for memory boosting: the boost list and the RAM cards, each hosted in
 * ThemeActivity by fragment class name, and the one-tap OneBoostActivity. setUp installs two
 * packages and calls the AppRun helpers. The list tests open a fragment, read adapter items
 * through row and views through the recycler view's children, and check the ActivityManager shadow
 * to see which package was stopped. Completion subscribes to the default EventBus to capture the
 * amount that a boost reports as freed.
 */
package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldazo.avengers.activity.OneBoostActivity;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.BoostFragment;
import com.caldazo.avengers.fragment.MemBoostFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.manager.MemoryManager;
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
import org.robolectric.annotation.Config;

/** J8: the boost list, the RAM cards and the one-tap boost. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BoostTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.installApps(app, new String[]{"com.example.a", "com.example.b"}, new long[]{1, 1});
        AppRun.hostServices(app);
    }

    /**
     * Hosts the fragment in ThemeActivity by passing its class name as the fragment_name extra,
     * then returns the screen's recycler view after settle.
     */
    private WalkrRecyclerView open(Class<?> fragment) throws Exception {
        Intent intent = new Intent(app, ThemeActivity.class).putExtra("fragment_name", fragment.getName());
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        AppRun.settle();
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Reads the adapter's item at an adapter position, unlike getChildAt, which indexes the
     * laid-out child views.
     */
    private static MarvelModel row(WalkrRecyclerView list, int position) {
        return (MarvelModel) ((WalkrRecyclerView.WalkrAdapter<?>) list.getAdapter()).getItem(position);
    }

    /**
     * Subscriber on the default bus; EventBus finds the public onEvent method by its name. Each
     * event overwrites freed, so it keeps the data of the last event seen while registered.
     */
    public static class Completion {
        Object freed;

        public void onEvent(EventBusHelper.Event event) {
            freed = event.data;
        }
    }

    @Test
    public void boostStopsTheBackgroundAppsThenShowsTheDoneCard() throws Exception {
        WalkrRecyclerView list = open(BoostFragment.class);
        assertEquals(MarvelModel.ModelType.RAM_BOOST_TASKS, row(list, 1).type);
        assertEquals("2 background apps", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        Completion completion = new Completion();
        // Registered before the click so the completion event is not missed, and unregistered
        // after settle so this object does not stay on the shared default bus.
        EventBus.getDefault().register(completion);

        list.getChildAt(0).findViewById(R.id.button_clean).performClick();
        AppRun.settle();
        EventBus.getDefault().unregister(completion);
        // The shadow keeps only the last package passed to killBackgroundProcesses, so
        // com.example.b shows that the stop reached the second installed app.
        assertEquals("com.example.b", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // The list still has two rows: the done card replaces the tasks row at position 1 instead
        // of being added.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(MarvelModel.ModelType.RAM_BOOST_DONE, row(list, 1).type);
        // The device's free memory did not change, so nothing was freed.
        assertEquals(0L, completion.freed);
        assertEquals(0L, row(list, 1).data);
    }

    @Test
    public void memBoostCardsShowTheMemoryAndTheFreedShare() throws Exception {
        WalkrRecyclerView list = open(MemBoostFragment.class);
        assertEquals(MarvelModel.ModelType.RAM_SUMMARY, row(list, 1).type);
        assertEquals(MemoryManager.getTotalMemory(), row(list, 1).ramInfo.total);
        assertEquals("60%", ((TextView) list.getChildAt(1).findViewById(R.id.percent)).getText().toString());
        assertEquals(app.getString(R.string.ram_boost_state_scanned),
                ((TextView) list.getChildAt(0).findViewById(R.id.info_detail)).getText().toString());

        // total / 4 * 4 is the total rounded down to a multiple of 4, so almost all memory is
        // reported as freed; the text is read right after post, with no settle.
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.BOOST_COMPLETE, MemoryManager.getTotalMemory() / 4 * 4));
        // Both 99 and 100 are accepted, so either rounding of the near-full share passes.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.info_main)).getText().toString().matches("99|100"));
        assertEquals("%", ((TextView) list.getChildAt(0).findViewById(R.id.info_suffix)).getText().toString());
    }

    @Test
    public void oneTapBoostStopsTheAppsAndFinishes() throws Exception {
        OneBoostActivity activity = Robolectric.buildActivity(OneBoostActivity.class).setup().get();
        // Read before settle, so the percentage must already be shown once setup returns.
        assertEquals("60%", ((TextView) activity.findViewById(R.id.ram_percent)).getText().toString());
        AppRun.settle();
        assertEquals("com.example.b", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // After the stop, the description starts with 0%, and the activity is finishing while its
        // boost container stays visible.
        assertTrue(((TextView) activity.findViewById(R.id.description)).getText().toString().startsWith("0% "));
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.boost_container).getVisibility());
    }
}
