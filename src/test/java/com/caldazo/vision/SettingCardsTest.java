/*
 * Opens the two setting screens built on a recycler list and checks which cards each shows and
 * what tapping them starts or stores. The paid state is a static flag on StartupPrompt that one
 * test sets by reflection and the @After hook clears, so it does not reach the next test. Rows are
 * read by position after the list helper has laid them out.
 */
package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.GameSettingActivity;
import com.caldazo.avengers.activity.SettingActivity;
import com.caldazo.avengers.activity.UpgradeActivity;
import com.caldazo.avengers.helper.StartupPrompt;
import com.caldazo.avengers.service.MarvelService;
import com.caldazo.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J21: the setting cards of the walkr screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingCardsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // One installed app with a size of 1 is enough for these screens.
        AppRun.installApps(app, new String[]{"com.example.a"}, new long[]{1});
        AppRun.hostServices(app);
    }

    @After
    public void unpaid() {
        // Static fields outlive a single test, so the flag is put back to unpaid after each one.
        ReflectionHelpers.setStaticField(StartupPrompt.class, "paid", false);
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measures and lays the list out 1080 by 8000 pixels so every row has a child view for
        // getChildAt; calling it again after a change picks up the changed rows.
        list.measure(1080, 8000);
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    private static String title(RecyclerView list, int row) {
        // The row is an index among the laid-out child views, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void unpaidSettingsOfferTheUpgradeAndChangeTheUnit() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RecyclerView list = list(settings);
        // The header's space, the empty ad card, the upgrade card, the three settings, the policy.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.upgrade), title(list, 2));
        // Tapping the upgrade card starts the upgrade screen; the last row then opens the privacy
        // policy page.
        list.getChildAt(2).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(6).performClick();
        assertEquals("https://privacy.example/privacy-policy-powerful-cleaner", shadowOf(app).getNextStartedActivity().getDataString());
        // The unit row flips KEY_TEMP_CELSIUS to false, and after a fresh layout its detail shows
        // Fahrenheit.
        list.getChildAt(5).performClick();
        assertFalse(BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_TEMP_CELSIUS", true));
        assertEquals("°F", ((TextView) list(settings).getChildAt(5).findViewById(R.id.detail)).getText().toString());
    }

    @Test
    public void paidGameSettingsHaveNoAdOrUpgradeAndSwitchTheNotification() throws Exception {
        // Set before the screen is built, so the screen sees the paid state when it makes its
        // rows.
        ReflectionHelpers.setStaticField(StartupPrompt.class, "paid", true);
        GameSettingActivity settings = Robolectric.buildActivity(GameSettingActivity.class).setup().get();
        RecyclerView list = list(settings);
        // With no ad and no upgrade card only three rows remain, the notification switch at index
        // 1.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.notification), title(list, 1));
        // Turning the notification off is stored and also starts MarvelService.
        list.getChildAt(1).performClick();
        assertFalse(BaseApplication.getInstance().getPreferenceStore().isNotifyEnabled());
        assertEquals(MarvelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
