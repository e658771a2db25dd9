package com.caldazo.vision;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.caldazo.avengers.adapter.MarvelAdapter;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;
import com.caldazo.walkr.view.WalkrRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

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
