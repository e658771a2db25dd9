/*
 * Robolectric tests for the cards that MarvelAdapter binds. Each test builds MarvelModel objects
 * by hand, binds them with bind into a WalkrRecyclerView that becomes a plain Activity's content,
 * and reads the views inside the laid-out rows. model fills every field that a card may read with
 * fixed figures, so one loop can bind every ModelType and check a few derived labels; the other
 * tests set only the fields that one card uses. Some tests then drive the app-wide battery, CPU
 * and RAM managers, through a sticky broadcast, their listener lists or a refresh, to show that
 * bound cards follow new readings and that binding again adds no listeners.
 */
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
import android.view.ViewGroup;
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
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J16: the cards that MarvelAdapter binds, each from a model made here. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    /**
     * Plain host activity; each call to bind replaces its content with a new list.
     */
    private Activity activity;

    @Before
    public void setUp() {
        AppRun.installApps(RuntimeEnvironment.getApplication(), new String[]{"com.example.a"}, new long[]{1});
        AppRun.hostServices(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * row counts laid-out child views, not adapter positions; the tests bind few enough rows that
     * the two agree.
     */
    private static String text(WalkrRecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** A model of the type with the figures its card reads. */
    private static MarvelModel model(MarvelModel.ModelType type) {
        // Every list and figure is filled whatever the type, so no card meets an unset field; only
        // data and extraData depend on the type.
        MarvelModel model = new MarvelModel(type);
        // The record classes are inner classes, so each one is created through this helper
        // instance with helper.new.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        model.cpuInfo.coreFreqs = new ArrayList<>();
        // One reading per core; 1,000,000 shows as 1000 mhz on the cores card, so the card divides
        // by 1000.
        for (int i = 0; i < CpuManager.coreCount; i++) {
            model.cpuInfo.coreFreqs.add(1_000_000);
        }
        model.cpuInfo.maxFreq = 2_000_000;
        model.cpuInfo.temp = 48;
        // 4L << 30 is 4 GiB (4,294,967,296 bytes) and 1L << 30 is 1 GiB.
        model.ramInfo.total = 4L << 30;
        model.ramInfo.available = 1L << 30;
        // These battery figures come from the battery manager, not from values set here; the
        // BAT_DETAIL check depends on what it reports.
        model.batteryInfo = com.caldazo.avengers.manager.BatteryManager.readBatteryInfo();
        model.appList = batteryRecords(12);
        model.itemList = new ArrayList<>();
        model.historyList = new ArrayList<>();
        model.rankList = new ArrayList<>();
        // Twelve entries per list: i = 0 gets time 12,000,000 and i = 11 gets 1,000,000, so the
        // lists run newest first.
        for (int i = 0; i < 12; i++) {
            DatabaseHelper.TimedValueRecord value = helper.new TimedValueRecord();
            value.time = 1_000_000L * (12 - i);
            // Values run 40..51, which is why the CPU temperature card shows a maximum of 51.
            value.value = 40 + i;
            model.itemList.add(value);
            DatabaseHelper.CpuFreqRecord freqs = helper.new CpuFreqRecord();
            freqs.time = value.time;
            // Every frequency record shares this one coreFreqs list object.
            freqs.freqs = model.cpuInfo.coreFreqs;
            model.historyList.add(freqs);
            model.rankList.add(helper.new MemoryRecord(value.time, 1L << 30));
        }
        // The temperature is 48 both here and in cpuInfo.temp, so the rank card's 48°C fits either
        // source.
        model.summary = helper.new CpuTempRecord();
        model.summary.packageName = RuntimeEnvironment.getApplication().getPackageName();
        model.summary.temp = 48;
        MarvelModel.AppInfo app = new MarvelModel.AppInfo();
        app.packageName = "com.example.a";
        app.name = "Mail";
        app.version = "2.1";
        // 2048 bytes shows as 2.0 KB on the app info card.
        app.size = 2048;
        switch (type) {
            case RAM_BOOST_DONE:
                // 3L << 20 is 3 MiB (3,145,728 bytes), shown as 3.0 MB on the done card.
                model.data = 3L << 20;
                break;
            case RAM_BOOST_TASKS:
                model.data = Arrays.asList("com.example.a", "com.example.b");
                break;
            case ROM_CLEAN_ITEM:
                model.data = 1;
                break;
            case RAM_WHITELIST_ITEM:
            case APP_INO_ITEM:
                model.data = app;
                break;
            case COMMON_PERMISSION:
                // A display name, with the Settings action string carried in extraData.
                model.data = "Usage access";
                model.extraData = android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS;
                break;
            default:
                break;
        }
        return model;
    }

    @Test
    public void everyModelTypeBindsToItsCard() {
        // Walks every ModelType, so each type except the shop one must bind to exactly one row.
        for (MarvelModel.ModelType type : MarvelModel.ModelType.values()) {
            if (type == MarvelModel.ModelType.COMMON_SHOP_SMALL) {
                continue; // its shop item comes from the shop screen (HomeScreenTest)
            }
            WalkrRecyclerView list = bind(activity, model(type));
            // The type name is the failure message, so a failure names the type whose card did not
            // bind.
            assertEquals(type.name(), 1, list.getChildCount());
            switch (type) {
                case APP_INO_ITEM:
                    assertEquals("2.0 KB", text(list, 0, R.id.app_size));
                    break;
                case ANALYSIS_RANK:
                    assertEquals("48°C", text(list, 0, R.id.cpu_temp));
                    break;
                case ANALYSIS_CPU_TEMP:
                    assertEquals("Max: 51°C", text(list, 0, R.id.max_value));
                    break;
                case CPU_FREQS_MULTI:
                    assertEquals("1000 mhz", text(list, 0, R.id.cpu_min_left));
                    break;
                case BAT_DETAIL:
                    assertEquals("80%", text(list, 0, R.id.level_value));
                    break;
                case RAM_BOOST_DONE:
                    assertEquals("3.0 MB", text(list, 0, R.id.clean_size));
                    break;
                default:
                    break;
            }
        }
    }

    @Test
    public void coresShowAndACardBoundAgainKeepsOneListener() {
        // Binds the cores card together with three other kinds, so the rebinding below covers
        // several cards at once.
        WalkrRecyclerView list = bind(activity, model(MarvelModel.ModelType.CPU_FREQS_MULTI),
                model(MarvelModel.ModelType.BAT_SUMMARY), model(MarvelModel.ModelType.BAT_SAVE_SUMMARY), model(MarvelModel.ModelType.COMMON_PERMISSION));
        ViewGroup cores = list.getChildAt(0).findViewById(R.id.freq_container);
        assertEquals(View.VISIBLE, cores.getChildAt(0).getVisibility());
        // The battery manager's private listeners list, read by reflection; its size after the
        // first bind is the baseline.
        List<?> listeners = ReflectionHelpers.getField(BaseApplication.getInstance().getBatteryManager(), "listeners");
        int bound = listeners.size();
        // Each pass rebinds every row through notifyDataSetChanged and a new measure and layout,
        // so three passes would triple any listener added on each bind.
        for (int i = 0; i < 3; i++) {
            list.getAdapter().notifyDataSetChanged();
            list.measure(1080, 8000);
            list.layout(0, 0, 1080, 8000);
        }
        // The size is unchanged, so a rebound card does not add another listener.
        assertEquals(bound, listeners.size());
        // The cores card bound again still shows the new readings.
        List<CpuManager.CpuDataListener> cpu = ReflectionHelpers.getField(BaseApplication.getInstance().getCpuManager(), "listeners");
        // Iterates a copy, so a listener that adds or removes itself during onFreqChange does not
        // disturb the loop.
        for (CpuManager.CpuDataListener listener : new ArrayList<>(cpu)) {
            // Pushes 1,500,000 for every core straight to the CPU manager's listeners; the card
            // shows it as 1500 mhz.
            listener.onFreqChange(Collections.nCopies(CpuManager.coreCount, 1_500_000));
        }
        assertEquals("1500 mhz", text(list, 0, R.id.cpu_min_left));
    }

    @Test
    public void ramSummaryShowsTheUsedShareOfTheModelsFigures() {
        MarvelModel ram = new MarvelModel(MarvelModel.ModelType.RAM_SUMMARY);
        ram.ramInfo.total = 4L << 30;
        ram.ramInfo.available = 1L << 30;
        WalkrRecyclerView list = bind(activity, ram);
        // The used share is (4 GiB - 1 GiB) / 4 GiB = 75 percent, and info_value shows the 4 GiB
        // total.
        assertEquals("75%", text(list, 0, R.id.percent));
        assertEquals("4.0 GB", text(list, 0, R.id.info_value));
    }

    /**
     * Builds count records whose times fall from count * 1,000,000 down to 1,000,000; the second
     * argument runs 50 + i and the third 30 + i.
     */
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
        // Nine records, one short of the ten that a curve needs; scale is set on this model only.
        MarvelModel nine = new MarvelModel(MarvelModel.ModelType.BAT_LEVELS);
        nine.appList = batteryRecords(9);
        nine.batteryInfo.scale = 100;
        MarvelModel ten = new MarvelModel(MarvelModel.ModelType.BAT_TEMPS);
        ten.appList = batteryRecords(10);
        WalkrRecyclerView list = bind(activity, nine, ten);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.empty_tip).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.empty_tip).getVisibility());
        // For ten records the third arguments are 30..39, which become the card's minimum and
        // maximum temperatures.
        assertEquals("Max: 39°C", text(list, 1, R.id.max_value));
        assertEquals("Min: 30°C", text(list, 1, R.id.min_value));
        MathCurveView curve = list.getChildAt(1).findViewById(R.id.curve_content);
        assertEquals(10, curve.getPoints().size());
        // The first point is 39, from the record with the smallest time, so the curve runs from
        // oldest to newest, the opposite of the list order.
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
        // The list was bound before the broadcast, so the card must update afterwards; idling the
        // main looper lets the receiver run before the card is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("40%", text(list, 0, R.id.histogram_percent));
        // EXTRA_TEMPERATURE is in tenths of a degree: 310 is 31.0, shown as 31°C.
        assertEquals("31°C", text(list, 0, R.id.bat_temp));
        // Forty percent at the default six minutes a percent.
        assertEquals("4h 0m", text(list, 0, R.id.bat_remain));
        // The level gauge receives the same 40.
        assertEquals(40f, ((MathLevelView) list.getChildAt(0).findViewById(R.id.histogram_content)).getPercent(), 0);
    }

    @Test
    public void cpuFrequencyCardsShowPlaceholdersUnderTenRecords() {
        MarvelModel freqs = new MarvelModel(MarvelModel.ModelType.ANALYSIS_CPU_FREQ_MULTI);
        // An empty history, below the ten records that a frequency card needs.
        freqs.historyList = new ArrayList<>();
        WalkrRecyclerView list = bind(activity, freqs);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.empty_tip).getVisibility());
        // With no records, the average is a placeholder rather than a number.
        assertEquals("Avg: --%", text(list, 0, R.id.cpu_percent_left));
    }

    @Test
    public void histogramKeepsTheNewestFifteenPoints() {
        // The model sets no list, yet the histogram holds fifteen points, and index 14, the last,
        // is 67.
        WalkrRecyclerView list = bind(activity, new MarvelModel(MarvelModel.ModelType.BAT_HISTORY_HIST));
        MathHistView hist = list.getChildAt(0).findViewById(R.id.hist_view);
        assertEquals(15, hist.getPoints().size());
        assertEquals(67, (int) hist.getPoints().get(14));
    }

    @Test
    public void ramCurveFollowsTheMemoryReadings() throws Exception {
        ActivityManager activityManager = activity.getSystemService(ActivityManager.class);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The shadowed ActivityManager reports a quarter of the total as available while the model
        // says half, so the two readings differ.
        memory.availMem = MemoryManager.getTotalMemory() / 4;
        shadowOf(activityManager).setMemoryInfo(memory);
        MarvelModel ram = new MarvelModel(MarvelModel.ModelType.RAM_AVAILS);
        ram.ramInfo.total = MemoryManager.getTotalMemory();
        ram.ramInfo.available = ram.ramInfo.total / 2;
        WalkrRecyclerView list = bind(activity, ram);
        MathCurveView curve = list.getChildAt(0).findViewById(R.id.curve_content);
        // The first bind draws a single point, taken from the model.
        assertEquals(1, curve.getPoints().size());

        // The refresh reads the shadowed memory info, and settle lets the update reach the card.
        BaseApplication.getInstance().getRamManager().refresh();
        AppRun.settle();
        // Used memory is the total minus the reported quarter; for example, 4 GiB - 1 GiB = 3 GiB.
        long used = ram.ramInfo.total - memory.availMem;
        assertEquals("Now: " + FormatUtils.formatBytes(used), text(list, 0, R.id.cur_value));
        // The newest reading is the last point and must equal the used bytes within 1.
        assertEquals((float) used, curve.getPoints().get(curve.getPoints().size() - 1), 1);
    }

    @Test
    public void cpuSummaryHidesAMissingTemperature() {
        MarvelModel cpu = new MarvelModel(MarvelModel.ModelType.CPU_SUMMARY);
        // Zero for every core; the second model shares this same list.
        cpu.cpuInfo.coreFreqs = new ArrayList<>();
        for (int i = 0; i < com.caldazo.avengers.manager.CpuManager.coreCount; i++) {
            cpu.cpuInfo.coreFreqs.add(0);
        }
        cpu.cpuInfo.temp = 52;
        MarvelModel cold = new MarvelModel(MarvelModel.ModelType.CPU_SUMMARY);
        cold.cpuInfo.coreFreqs = cpu.cpuInfo.coreFreqs;
        // -1000 is treated as no temperature, so the card hides the label instead of printing the
        // number.
        cold.cpuInfo.temp = -1000;
        WalkrRecyclerView list = bind(activity, cpu, cold);
        assertEquals("52°C", text(list, 0, R.id.cpu_temp));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.cpu_temp).getVisibility());
    }

    /** Shows the models as MarvelAdapter's cards in a list on the activity, laid out. */
    static WalkrRecyclerView bind(Activity activity, MarvelModel... models) {
        // A new list and adapter on each call, so no two binds share rows.
        WalkrRecyclerView list = new WalkrRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        MarvelAdapter adapter = new MarvelAdapter();
        // Copied into an ArrayList because Arrays.asList returns a fixed-size view.
        adapter.setData(new ArrayList<>(Arrays.asList(models)));
        list.setAdapter(adapter);
        // Set as the content view, so the list is attached to the activity's window.
        activity.setContentView(list);
        // Raw ints act as MeasureSpecs whose mode bits are 0, which is UNSPECIFIED; 8000 pixels of
        // height leave room for every row these tests bind.
        list.measure(1080, 8000);
        list.layout(0, 0, 1080, 8000);
        return list;
    }
}
