package com.caldazo.vision;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.adapter.MarvelAdapter;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.avengers.view.MathHistView;
import com.caldazo.avengers.view.MathLevelView;
import com.caldazo.res.R;
import com.caldazo.walkr.view.WalkrRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J16: the cards that MarvelAdapter binds, each from a model made here. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    private Activity activity;

    @Before
    public void setUp() {
        AppRun.hostServices(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static String text(WalkrRecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void ramSummaryShowsTheUsedShareOfTheModelsFigures() {
        MarvelModel ram = new MarvelModel(MarvelModel.ModelType.RAM_SUMMARY);
        ram.ramInfo.total = 4L << 30;
        ram.ramInfo.available = 1L << 30;
        WalkrRecyclerView list = bind(activity, ram);
        assertEquals("75%", text(list, 0, R.id.percent));
        assertEquals("4.0 GB", text(list, 0, R.id.info_value));
    }

    private static List<DatabaseHelper.BatteryRecord> batteryRecords(int count) {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        List<DatabaseHelper.BatteryRecord> records = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            records.add(helper.new BatteryRecord(1_000_000L * (count - i), 50 + i, 30 + i));
        }
        return records;
    }

    @Test
    public void batteryCurvesNeedTenRecords() {
        MarvelModel nine = new MarvelModel(MarvelModel.ModelType.BAT_LEVELS);
        nine.appList = batteryRecords(9);
        nine.batteryInfo.voltage = 100;
        MarvelModel ten = new MarvelModel(MarvelModel.ModelType.BAT_TEMPS);
        ten.appList = batteryRecords(10);
        WalkrRecyclerView list = bind(activity, nine, ten);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.empty_tip).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.empty_tip).getVisibility());
        assertEquals("Max: 39°C", text(list, 1, R.id.max_value));
        assertEquals("Min: 30°C", text(list, 1, R.id.min_value));
        MathCurveView curve = list.getChildAt(1).findViewById(R.id.curve_content);
        assertEquals(10, curve.getPoints().size());
        assertEquals(39f, curve.getPoints().get(0), 0);
    }

    @Test
    public void batterySummaryShowsLevelTemperatureAndRemainingMinutes() {
        MarvelModel battery = new MarvelModel(MarvelModel.ModelType.BAT_SUMMARY);
        WalkrRecyclerView list = bind(activity, battery);
        // The sticky battery intent: 40 of 100, 31.0 °C, discharging.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 310));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", text(list, 0, R.id.histogram_percent));
        assertEquals("31°C", text(list, 0, R.id.bat_temp));
        // Forty percent at the default six minutes a percent.
        assertEquals("4h 0m", text(list, 0, R.id.bat_remain));
        assertEquals(40f, ((MathLevelView) list.getChildAt(0).findViewById(R.id.histogram_content)).getPercent(), 0);
    }

    @Test
    public void cpuFrequencyCardsShowPlaceholdersUnderTenRecords() {
        MarvelModel freqs = new MarvelModel(MarvelModel.ModelType.ANALYSIS_CPU_FREQ_MULTI);
        freqs.historyList = new ArrayList<>();
        WalkrRecyclerView list = bind(activity, freqs);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.empty_tip).getVisibility());
        assertEquals("Avg: --%", text(list, 0, R.id.cpu_percent_left));
    }

    @Test
    public void histogramKeepsTheNewestFifteenPoints() {
        WalkrRecyclerView list = bind(activity, new MarvelModel(MarvelModel.ModelType.BAT_HISTORY_HIST));
        MathHistView hist = list.getChildAt(0).findViewById(R.id.hist_view);
        assertEquals(15, hist.getPoints().size());
        assertEquals(67, (int) hist.getPoints().get(14));
    }

    @Test
    public void ramCurveFollowsTheMemoryReadings() throws Exception {
        ActivityManager activityManager = activity.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = MemoryManager.getTotalMemory() / 4;
        shadowOf(activityManager).setMemoryInfo(memory);
        MarvelModel ram = new MarvelModel(MarvelModel.ModelType.RAM_AVAILS);
        ram.ramInfo.total = MemoryManager.getTotalMemory();
        ram.ramInfo.available = ram.ramInfo.total / 2;
        WalkrRecyclerView list = bind(activity, ram);
        MathCurveView curve = list.getChildAt(0).findViewById(R.id.curve_content);
        assertEquals(1, curve.getPoints().size());

        BaseApplication.getInstance().getCpuManager().refresh();
        AppRun.settle();
        long used = ram.ramInfo.total - memory.availMem;
        assertEquals("Now: " + FormatUtils.formatBytes(used), text(list, 0, R.id.cur_value));
        assertEquals((float) used, curve.getPoints().get(curve.getPoints().size() - 1), 1);
    }

    @Test
    public void cpuSummaryHidesAMissingTemperature() {
        MarvelModel cpu = new MarvelModel(MarvelModel.ModelType.CPU_SUMMARY);
        cpu.cpuInfo.coreFreqs = new ArrayList<>();
        for (int i = 0; i < com.caldazo.avengers.manager.CpuManager.coreCount; i++) {
            cpu.cpuInfo.coreFreqs.add(0);
        }
        cpu.cpuInfo.temp = 52;
        MarvelModel cold = new MarvelModel(MarvelModel.ModelType.CPU_SUMMARY);
        cold.cpuInfo.coreFreqs = cpu.cpuInfo.coreFreqs;
        cold.cpuInfo.temp = -1000;
        WalkrRecyclerView list = bind(activity, cpu, cold);
        assertEquals("52°C", text(list, 0, R.id.cpu_temp));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.cpu_temp).getVisibility());
    }

    /** Shows the models as MarvelAdapter's cards in a list on the activity, laid out. */
    static WalkrRecyclerView bind(Activity activity, MarvelModel... models) {
        WalkrRecyclerView list = new WalkrRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MarvelAdapter adapter = new MarvelAdapter();
        adapter.setData(new ArrayList<>(Arrays.asList(models)));
        list.setAdapter(adapter);
        activity.setContentView(list);
        list.measure(1080, 8000);
        list.layout(0, 0, 1080, 8000);
        return list;
    }
}
