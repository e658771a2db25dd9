/*
 * Checks what the launcher does on a cold start, using a fake data partition whose block counts
 * set the storage numbers. Each test either grants the storage permission to the application or
 * leaves it ungranted, then drives the screens with Robolectric and reads the results through
 * shadows, the event bus and the application singleton. The setUp order matters: the storage
 * figures are registered before any activity is built, so the home list computes its summary from
 * them.
 */
package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.WhistListFragment;
import com.caldazo.avengers.activity.WelcomeActivity;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.service.MarvelService;
import com.caldazo.res.R;
import com.caldazo.walkr.view.WalkrRecyclerView;
import com.evernote.android.job.JobManager;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** J1 and J2: the launcher opens the home list, or the welcome page without storage access. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Shared by every test, since permissions, started services and started activities are all
     * read from this application's shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The arguments are 1000 blocks in total, 400 free and 250 available; the first test
        // multiplies these by a 4096-byte block size.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 250);
        AppRun.hostServices(app);
    }

    /**
     * Builds the home screen from a launcher intent and takes it through create, start and resume
     * before the settle step, so the tests see a populated list.
     */
    private HomeActivity launch() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AppRun.settle();
        return activity;
    }

    @Test
    public void launcherShowsStorageSummaryAndFiveCleanItems() throws Exception {
        // Granting before launch keeps the home screen from redirecting to the welcome page.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        HomeActivity activity = launch();

        WalkrRecyclerView list = activity.findViewById(R.id.recycler_view);
        WalkrRecyclerView.WalkrAdapter<?> adapter = (WalkrRecyclerView.WalkrAdapter<?>) list.getAdapter();
        // One summary card plus five clean items.
        assertEquals(6, adapter.getItemCount());
        MarvelModel summary = (MarvelModel) adapter.getItem(0);
        assertEquals(1000L * 4096, summary.ramInfo.total);
        assertEquals(250L * 4096, summary.ramInfo.available);
        // The percent is the used share, (1000 - 250) / 1000 = 75%.
        assertEquals("75%", ((TextView) list.getChildAt(0).findViewById(R.id.percent)).getText().toString());
        // The application started its parts: the job, the service and the cleaner.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("JobCheckPoint").size());
        assertEquals(MarvelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(BaseApplication.getInstance().getCleanManager() != null);
    }

    @Test
    public void withoutStoragePermissionWelcomeAsksAndRefusalShowsThePageMessage() throws Exception {
        // No permission is granted here, so the home screen hands over to the welcome page.
        HomeActivity home = launch();
        Intent welcome = shadowOf(home).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The welcome page is told which screen to return to once access is granted.
        assertEquals(HomeActivity.class.getName(), welcome.getStringExtra("home_activity"));
        assertTrue(home.isFinishing());

        // A rotation rebuilds the page before the user answers.
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().recreate().get();
        AppRun.settle();
        activity.findViewById(R.id.action_go).performClick();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Result code -1 is PERMISSION_DENIED for both requested permissions, which should produce
        // the storage tip toast and no navigation.
        activity.onRequestPermissionsResult(1048, asked, new int[]{-1, -1});
        assertEquals(app.getString(R.string.permission_storage_tips), ShadowToast.getTextOfLatestToast());

        // The shadow grant has to agree with the result array, because the screen may check the
        // permission again rather than trust the results.
        shadowOf(app).grantPermissions(asked);
        // Result code 0 is PERMISSION_GRANTED, which sends the user on to the home screen.
        activity.onRequestPermissionsResult(1048, asked, new int[]{0, 0});
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeClosedAfterASecondScreenReleasesItsServiceAndBus() throws Exception {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // The controller is kept so the home screen can be resumed and destroyed after the second
        // screen has come and gone.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Robolectric.buildActivity(ThemeActivity.class, new Intent(app, ThemeActivity.class)
                .putExtra("fragment_name", WhistListFragment.class.getName())).setup().pause().stop().destroy();
        home.resume().pause().stop().destroy();
        // Destroying the home must unregister it from the default bus and unbind every service
        // connection it opened; a leftover registration would keep the activity reachable.
        assertFalse(EventBus.getDefault().isRegistered(home.get()));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
