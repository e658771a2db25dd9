/*
 * Checks the memory screen and the app-manager lists on AppRun's device, which has mail, maps and
 * game plus the app under test. setUp installs and describes the apps, hosts MarvelService and
 * rescans caches before any screen is built. host puts a fragment in a bare FragmentActivity,
 * settles, and lays out its RecyclerView 1080 × 8000 so every row is bound as a child. titles, row
 * and detail then find rows by the text of R.id.title.
 */
package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.memory.AppCacheActivity;
import com.caldazo.avengers.memory.MemoryFragment;
import com.caldazo.res.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J22 and J23: the memory screen and the app-manager lists, hosted by class name on the run's device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AppListsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Caches of 12 MB, 30 MB and 5 MB, in the same order as the packages.
        AppRun.installApps(app, new String[]{"com.example.mail", "com.example.maps", "com.example.game"},
                new long[]{12_000_000, 30_000_000, 5_000_000});
        AppRun.describeApps(app);
        AppRun.hostServices(app);
        // The cleaner scans the device made here.
        BaseApplication.getInstance().getCleanManager().refresh();
        AppRun.settle();
    }

    private RecyclerView host(Fragment fragment) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        AppRun.settle();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // A RecyclerView only creates children for the space it is given, so the tall layout
        // brings every row into view.
        list.measure(1080, 8000);
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The titles of the rows that have one, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Rows without a title, such as dividers and spacers, are skipped, so indexes here do
            // not match child indexes.
            if (title != null) titles.add(title.getText().toString());
        }
        return titles;
    }

    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.getText().toString().equals(title)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void memoryScreenShowsTheDeviceAndOpensItsSheets() throws Exception {
        RecyclerView list = host(new MemoryFragment());
        List<String> titles = titles(list);
        assertEquals(app.getString(R.string.memory_usage), titles.get(1));
        assertEquals("maps", titles.get(5));
        // A divider between each two app rows, none after the last: the bottom space follows it.
        int last = list.getChildCount() - 1;
        assertEquals("game", ((TextView) list.getChildAt(last - 1).findViewById(R.id.title)).getText().toString());
        assertNull(list.getChildAt(last).findViewById(R.id.title));
        assertNull(list.getChildAt(last - 2).findViewById(R.id.title));

        // Child 2 opens a sheet whose info text names the device model.
        list.getChildAt(2).performClick();
        AppRun.settle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) sheet.findViewById(R.id.info_text)).getText().toString().contains(Build.MODEL));
        row(list, "maps").performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AppCacheActivity.class.getName(), open.getComponent().getClassName());
        // The maps row opens its cache screen with the package name in the app_info extra.
        assertEquals("com.example.maps", open.getStringExtra("app_info"));
        // Uninstalled from its cache screen: back on the memory screen, its row is gone.
        shadowOf(app.getPackageManager()).removePackage("com.example.maps");
        // A newly hosted fragment reads the package list again.
        List<String> after = titles(host(new MemoryFragment()));
        assertFalse(after.contains("maps"));
        assertTrue(after.containsAll(Arrays.asList("mail", "game")));
    }

    private static String detail(RecyclerView list, String title) {
        return ((TextView) row(list, title).findViewById(R.id.detail)).getText().toString();
    }

    @Test
    public void appListShowsEveryAppAndTheTotal() throws Exception {
        List<String> titles = titles(host(new AppManagerFragment()));
        assertTrue(titles.containsAll(Arrays.asList("mail", "maps", "game")));
        // Four titled app rows, the app under test among them, followed by the total at index 4.
        assertEquals(Arrays.asList(5, "4 apps in all"), Arrays.asList(titles.size(), titles.get(4)));
    }

    @Test
    public void apiLevelGroupsComeLargestFirstWithTheirRank() throws Exception {
        RecyclerView target = host(new AppTargetApiFragment());
        assertEquals("#1  API 29", titles(target).get(2));
        // 2 of the 4 apps give 50 %.
        assertEquals("2 apps, 50%", detail(target, "#1  API 29"));
        RecyclerView minimum = host(new AppMinimumApiFragment());
        assertEquals(Arrays.asList("#1  API 24", "#2  API 26"), titles(minimum).subList(2, 4));
        // The three described apps have minimum 24, so 3 of 4 give 75 % and rank first; the app's
        // own 26 comes second.
        assertEquals("3 apps, 75%", detail(minimum, "#1  API 24"));
    }

    @Test
    public void installerAndSignatureGroupsPutAppsWithoutOneUnderUnknown() throws Exception {
        RecyclerView installers = host(new AppInstallerFragment());
        // This app and the game have no installer.
        assertEquals("#1  unknown", titles(installers).get(2));
        assertEquals("2 apps, 50%", detail(installers, "#1  unknown"));
        // Each store installed one app, a tie, so either order is accepted.
        assertTrue(titles(installers).containsAll(Arrays.asList("#2  com.android.vending", "#3  com.amazon.venezia"))
                || titles(installers).containsAll(Arrays.asList("#3  com.android.vending", "#2  com.amazon.venezia")));
        RecyclerView signatures = host(new AppSignatureFragment());
        // Mail and maps share a certificate; this app has none.
        assertEquals("2 apps, 50%", detail(signatures, titles(signatures).get(2)));
        assertTrue(titles(signatures).contains("#2  unknown") || titles(signatures).contains("#3  unknown"));
    }
}
