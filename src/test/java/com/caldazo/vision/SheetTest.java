/*
 * Opens the sheet-style screens and the upgrade screen and checks the store intents of their
 * buttons. It also checks that a tap on a sheet keeps it open while a tap on the backdrop closes
 * it. Colour and style picks must be stored and read back, and the app cache sheet must show an
 * app and uninstall it. The open helper builds each screen, takes it to resumed and settles it
 * before use.
 */
package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.ColorActivity;
import com.caldazo.avengers.activity.DeveloperActivity;
import com.caldazo.avengers.activity.RatingActivity;
import com.caldazo.avengers.activity.StyleActivity;
import com.caldazo.avengers.activity.UpgradeActivity;
import com.caldazo.avengers.manager.ColorManager;
import com.caldazo.avengers.memory.AppCacheActivity;
import com.caldazo.res.R;
import com.caldazo.walkr.theme.ThemeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** J17 and J22: the sheets and the upgrade screen open their store pages or save the pick; a tap beside a sheet closes it. */
@RunWith(RobolectricTestRunner.class)
public class SheetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Only the services are set up here; the cache test installs its own app.
        AppRun.hostServices(app);
    }

    private <T extends Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Lets animations and queued work run before the screen is checked.
        AppRun.settle();
        return activity;
    }

    @Test
    public void buttonsOpenTheirStorePages() throws Exception {
        open(DeveloperActivity.class).findViewById(R.id.action_button).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        RatingActivity rating = open(RatingActivity.class);
        // The rating button opens this app's own store page and closes the sheet.
        rating.findViewById(R.id.action_button).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(rating.isFinishing());

        UpgradeActivity upgrade = open(UpgradeActivity.class);
        // In day mode the status bar takes dark icons.
        assertTrue((upgrade.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        upgrade.findViewById(R.id.upgrade_button).performClick();
        // The upgrade button opens another package's store page, not this app's.
        assertEquals("market://details?id=com.caldazo.marvel", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aTapOnTheSheetKeepsItAndATapBesideItSlidesItOut() throws Exception {
        DeveloperActivity sheet = open(DeveloperActivity.class);
        View container = sheet.findViewById(R.id.container);
        int[] at = new int[2];
        container.getLocationInWindow(at);
        // y lies 5 pixels above the container's bottom edge and x 10 pixels from the left, so both
        // events land inside the sheet.
        float y = at[1] + container.getHeight() - 5;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time form a tap sent through the decor view as a
        // real touch would be.
        sheet.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        sheet.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        AppRun.settle();
        assertFalse(sheet.isFinishing());
        // The backdrop's click closes the sheet once the settle has let its slide-out run.
        sheet.findViewById(R.id.background).performClick();
        AppRun.settle();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void pickedColourAndStyleAreSavedAndTheColourTakesEffect() throws Exception {
        open(ColorActivity.class).findViewById(R.id.color_6).performClick();
        int blue = Color.parseColor("#2196F3");
        // Both the stored value and the theme colour must equal the parsed blue.
        assertEquals(blue, BaseApplication.getInstance().getPreferenceStore().getInt("KEY_THEME_COLOR", 0));
        assertEquals(blue, ThemeManager.INSTANCE.getThemeColor());
        // A new start holds no pick in memory and reads the stored one.
        ReflectionHelpers.setStaticField(ColorManager.class, "themeColor", null);
        assertEquals(blue, ThemeManager.INSTANCE.getThemeColor());

        StyleActivity style = open(StyleActivity.class);
        style.findViewById(R.id.style_color_3).performClick();
        // style_color_3 stores index 2.
        assertEquals(2, BaseApplication.getInstance().getPreferenceStore().getInt("KEY_STYLE_INDEX", -1));
    }

    @Test
    public void appCacheSheetShowsTheAppAndUninstallsIt() throws Exception {
        AppRun.installApps(app, new String[]{"com.example.mail"}, new long[]{1});
        // The sheet takes the package name under app_info and a ready-formatted size under
        // cache_size, which it shows as given.
        Intent intent = new Intent(app, AppCacheActivity.class).putExtra("app_info", "com.example.mail").putExtra("cache_size", "3 MB");
        AppCacheActivity sheet = Robolectric.buildActivity(AppCacheActivity.class, intent).setup().get();
        AppRun.settle();
        assertEquals("mail", ((TextView) sheet.findViewById(R.id.appName)).getText().toString());
        assertEquals("3 MB", ((TextView) sheet.findViewById(R.id.cacheSize)).getText().toString());
        // Uninstall starts the system delete action for the package URI and closes the sheet.
        sheet.findViewById(R.id.uninstallButton).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.mail", uninstall.getDataString());
        assertTrue(sheet.isFinishing());
    }
}
