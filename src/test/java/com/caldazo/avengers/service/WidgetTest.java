/*
 * Checks the home-screen widget providers on AppRun's device. Enable and disable broadcasts set
 * and clear each widget's flag in preferences, the views built by WidgetViews and RemoteViewHelper
 * show the battery, memory and CPU readings, and a tap on a widget's container opens the matching
 * screen. NotifyHelper refreshes only placed widgets, at most once in 30 s. setUp builds the
 * device and hosts MarvelService, then replaces the binder of AppWidgetManager with a proxy so
 * that updates sent for a whole provider reach each widget id the shadow created. broadcast sends
 * an action straight to one provider class and settles.
 */
package com.caldazo.avengers.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.BatSaveActivity;
import com.caldazo.avengers.activity.CpuCoolActivity;
import com.caldazo.avengers.helper.NotifyHelper;
import com.caldazo.avengers.helper.RemoteViewHelper;
import com.caldazo.avengers.helper.WidgetViews;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.widget.WidgetEntry;
import com.caldazo.res.R;
import com.caldazo.boat.activity.RamBoostActivity;
import com.caldazo.vision.AppRun;
import com.caldazo.walkr.util.PrefHelper;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/** J14: the widgets keep their placed flags, show the readings and answer their clicks. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppRun.installApps(app, new String[]{"com.example.a"}, new long[]{1});
        // Empties the preference store and the event bus, so no widget flag is left from an
        // earlier test.
        AppRun.hostServices(app);
        // The home screen's part: the views sent for a provider go to each of its placed widgets.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The internal interface is loaded by name because it is hidden from the SDK.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        // Only updateAppWidgetProvider is handled: it becomes updateAppWidget on the provider's
        // ids, which the shadow renders. Every other call returns null.
        ReflectionHelpers.setField(manager, "mService", Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                    }
                    return null;
                }));
    }

    private void broadcast(String action, Class<?> widget) throws Exception {
        // The explicit component sends the action to that one provider alone.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, widget)));
        AppRun.settle();
    }

    @Test
    public void placedWidgetsAreFlaggedAndShowTheReadings() throws Exception {
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, WidgetMarvel.class);
        // The default is the opposite of the expected value, so the assertion passes only if the
        // key was written.
        assertTrue(BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_WIDGET_MARVEL", false));
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, WidgetMarvel.class);
        assertFalse(BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_WIDGET_MARVEL", true));

        // What the home screen shows of the views that each refresh pushes.
        View marvel = WidgetViews.buildMarvelWidget(app, R.layout.widget_view_marvel).apply(app, null);
        // The RAM text is MemoryManager's used percent followed by a percent sign.
        assertEquals(MemoryManager.getUsedPercent(app) + "%", ((TextView) marvel.findViewById(R.id.text_ram)).getText().toString());
        assertEquals("36°C", ((TextView) marvel.findViewById(R.id.text_bat)).getText().toString());
        View battery = WidgetViews.buildBatWidget(app, R.layout.widget_view_bat).apply(app, null);
        assertEquals("80%", ((TextView) battery.findViewById(R.id.histogram_percent)).getText().toString());
        // The remaining-time text for the 80 % discharging battery set up by installApps.
        assertEquals("8h 0m", ((TextView) battery.findViewById(R.id.bat_remain)).getText().toString());
    }

    @Test
    public void cpuAndRamWidgetsShowTheirOwnReadings() {
        BaseApplication base = BaseApplication.getInstance();
        // The widgets show these appended values, so the newest entry in each history is what they
        // read.
        base.getCpuManager().getHistory().add(17);
        base.getRamManager().getHistory().add(63);
        View cpu = WidgetViews.buildCpuWidget(app, R.layout.widget_view_cpu).apply(app, null);
        // The CPU text has no percent sign; the RAM text below has one.
        assertEquals("17", ((TextView) cpu.findViewById(R.id.pie_percent)).getText().toString());
        View ram = WidgetViews.buildRamWidget(app, R.layout.widget_view_ram).apply(app, null);
        assertEquals("63%", ((TextView) ram.findViewById(R.id.ram_percent)).getText().toString());
    }

    private static Bitmap value(View widget) {
        // The bitmap that a mini or small widget draws into its R.id.value image.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.value)).getDrawable()).getBitmap();
    }

    @Test
    public void miniAndSmallWidgetsShowTheReadingsAndOpenTheirScreens() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // Parallel arrays: index i pairs a provider with its preference key and the screen it
        // opens; even indices use the mini layout, odd ones the small.
        Class<?>[] providers = {WidgetCpuMini.class, WidgetCpuSmall.class, WidgetRamMini.class, WidgetRamSmall.class, WidgetBatMini.class, WidgetBatSmall.class};
        String[] keys = {"KEY_WIDGET_CPU_MINI", "KEY_WIDGET_CPU_SMALL", "KEY_WIDGET_RAM_MINI", "KEY_WIDGET_RAM_SMALL", "KEY_WIDGET_BAT_MINI", "KEY_WIDGET_BAT_SMALL"};
        Class<?>[] screens = {CpuCoolActivity.class, CpuCoolActivity.class, RamBoostActivity.class, RamBoostActivity.class, BatSaveActivity.class, BatSaveActivity.class};
        int[] ids = new int[providers.length];
        for (int i = 0; i < providers.length; i++) {
            // A raw Class cast, because the array holds Class<?>.
            ids[i] = shadowOf(manager).createWidget((Class) providers[i], i % 2 == 0 ? R.layout.widget_mini : R.layout.widget_small);
            broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, providers[i]);
            assertTrue(PrefHelper.INSTANCE.getBoolean(keys[i], false));
            broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, providers[i]);
        }
        AppRun.settle();
        // The readings of the run's device: 60 % of the memory used, the battery at 80 %.
        View ramMini = shadowOf(manager).getViewFor(ids[2]);
        // Calls the suspend builder inside runBlocking, with next as its continuation; 60 is the
        // used percent of a device with 40 % free.
        View expected = ((RemoteViews) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, next) -> RemoteViewHelper.INSTANCE.buildRemoteRamMini(app, 60, next))).apply(app, null);
        // sameAs compares the bitmaps pixel by pixel.
        assertTrue(value(expected).sameAs(value(ramMini)));
        View batSmall = shadowOf(manager).getViewFor(ids[5]);
        expected = ((RemoteViews) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, next) -> RemoteViewHelper.buildRemoteBatSmall(app, next))).apply(app, null);
        assertTrue(value(expected).sameAs(value(batSmall)));
        for (int i = 0; i < providers.length; i++) {
            shadowOf(manager).getViewFor(ids[i]).findViewById(R.id.container).performClick();
            // getNextStartedActivity removes the intent it returns, so each tap is checked against
            // its own screen.
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        // NotifyHelper refreshes the placed widgets, at most once in 30 s.
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, WidgetRamMini.class);
        assertFalse(PrefHelper.INSTANCE.getBoolean("KEY_WIDGET_RAM_MINI", true));
        // Clears the time of the last refresh so that the 30 s limit does not block the first
        // call.
        ReflectionHelpers.setStaticField(NotifyHelper.class, "lastUpdateTime", 0L);
        // Each refresh then makes new view objects, so an identity check tells whether a widget
        // was refreshed.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        NotifyHelper.updateWidgetIfNeed(app);
        AppRun.settle();
        // The disabled RAM mini widget keeps its old view.
        assertTrue(ramMini == shadowOf(manager).getViewFor(ids[2]));
        View cpuMini = shadowOf(manager).getViewFor(ids[0]);
        assertTrue(batSmall != shadowOf(manager).getViewFor(ids[5]));
        // A second call straight away falls within 30 s, so nothing is refreshed.
        NotifyHelper.updateWidgetIfNeed(app);
        AppRun.settle();
        assertTrue(cpuMini == shadowOf(manager).getViewFor(ids[0]));
    }

    @Test
    public void entryWidgetTogglesWifiAndOpensTheSaver() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int entry = shadowOf(manager).createWidget(WidgetEntry.class, R.layout.widget_entry);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, WidgetEntry.class);
        assertEquals("Wi-Fi on", ((TextView) shadowOf(manager).getViewFor(entry).findViewById(R.id.widget_wifi)).getText().toString());

        // The custom click action turns Wi-Fi off and renders the entry widget again.
        broadcast("click_wifi", WidgetEntry.class);
        assertFalse(wifi.isWifiEnabled());
        assertEquals("Wi-Fi off", ((TextView) shadowOf(manager).getViewFor(entry).findViewById(R.id.widget_wifi)).getText().toString());

        broadcast("click_battery", WidgetEntry.class);
        assertEquals(BatSaveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
