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
import android.view.View;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.BatSaveActivity;
import com.caldazo.avengers.helper.WidgetViews;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.widget.WidgetEntry;
import com.caldazo.res.R;
import com.caldazo.vision.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: the widgets keep their placed flags, show the readings and answer their clicks. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRun.installApps(app, new String[]{"com.example.a"}, new long[]{1});
        AppRun.hostServices(app);
    }

    private void broadcast(String action, Class<?> widget) throws Exception {
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, widget)));
        AppRun.settle();
    }

    @Test
    public void placedWidgetsAreFlaggedAndShowTheReadings() throws Exception {
        broadcast(AppWidgetManager.ACTION_APPWIDGET_ENABLED, WidgetMarvel.class);
        assertTrue(BaseApplication.getInstance().getDbHelper().getBoolean2("KEY_WIDGET_MARVEL", false));
        broadcast(AppWidgetManager.ACTION_APPWIDGET_DISABLED, WidgetMarvel.class);
        assertFalse(BaseApplication.getInstance().getDbHelper().getBoolean2("KEY_WIDGET_MARVEL", true));

        // What the home screen shows of the views that each refresh pushes.
        View marvel = WidgetViews.buildMarvelWidget(app, R.layout.widget_view_marvel).apply(app, null);
        assertEquals(MemoryManager.getUsedPercent(app) + "%", ((TextView) marvel.findViewById(R.id.text_ram)).getText().toString());
        assertEquals("36°C", ((TextView) marvel.findViewById(R.id.text_bat)).getText().toString());
        View battery = WidgetViews.buildBatWidget(app, R.layout.widget_view_bat).apply(app, null);
        assertEquals("80%", ((TextView) battery.findViewById(R.id.histogram_percent)).getText().toString());
        assertEquals("8h 0m", ((TextView) battery.findViewById(R.id.bat_remain)).getText().toString());
    }

    @Test
    public void cpuAndRamWidgetsShowTheirOwnReadings() {
        BaseApplication base = BaseApplication.getInstance();
        base.getBatteryManager().getHistory().add(17); // the CpuManager's readings
        base.getCpuManager().getHistory().add(63); // the MemoryManager's readings
        View cpu = WidgetViews.buildCpuWidget(app, R.layout.widget_view_cpu).apply(app, null);
        assertEquals("17", ((TextView) cpu.findViewById(R.id.pie_percent)).getText().toString());
        View ram = WidgetViews.buildRamWidget(app, R.layout.widget_view_ram).apply(app, null);
        assertEquals("63%", ((TextView) ram.findViewById(R.id.ram_percent)).getText().toString());
    }

    @Test
    public void entryWidgetTogglesWifiAndOpensTheSaver() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int entry = shadowOf(manager).createWidget(WidgetEntry.class, R.layout.widget_entry);
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, WidgetEntry.class);
        assertEquals("Wi-Fi on", ((TextView) shadowOf(manager).getViewFor(entry).findViewById(R.id.widget_wifi)).getText().toString());

        broadcast("click_wifi", WidgetEntry.class);
        assertFalse(wifi.isWifiEnabled());
        assertEquals("Wi-Fi off", ((TextView) shadowOf(manager).getViewFor(entry).findViewById(R.id.widget_wifi)).getText().toString());

        broadcast("click_battery", WidgetEntry.class);
        assertEquals(BatSaveActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
