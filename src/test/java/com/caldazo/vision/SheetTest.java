package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.caldazo.avengers.activity.DeveloperActivity;
import com.caldazo.avengers.activity.RatingActivity;
import com.caldazo.avengers.activity.UpgradeActivity;
import com.caldazo.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J17: the sheets and the upgrade screen open their store pages; a tap beside a sheet closes it. */
@RunWith(RobolectricTestRunner.class)
public class SheetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.hostServices(app);
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        AppRun.settle();
        return activity;
    }

    @Test
    public void buttonsOpenTheirStorePages() throws Exception {
        open(DeveloperActivity.class).findViewById(R.id.action_button).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        RatingActivity rating = open(RatingActivity.class);
        rating.findViewById(R.id.action_button).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());

        open(UpgradeActivity.class).findViewById(R.id.upgrade_button).performClick();
        assertEquals("market://details?id=com.caldazo.marvel", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTapBesideTheSheetSlidesItOut() throws Exception {
        DeveloperActivity sheet = open(DeveloperActivity.class);
        sheet.findViewById(R.id.background).performClick();
        AppRun.settle();
        assertTrue(sheet.isFinishing());
    }
}
