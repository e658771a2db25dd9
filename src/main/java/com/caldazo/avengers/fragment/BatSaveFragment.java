/*
 * Shows the battery saver as four cards in a fixed order: the summary, the most-saving mode, the
 * custom mode and the automatic actions. The cards are built in onViewCreated and given to a new
 * adapter on the list. Only the summary card carries data, a battery reading taken once while the
 * view is made, so it does not follow later changes in level or charging.
 */
package com.caldazo.avengers.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.caldazo.avengers.adapter.MarvelAdapter;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;
import com.caldazo.walkr.util.ViewUtils;
import com.caldazo.walkr.view.WalkrRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver: the switch with the remaining and saved time, the most-saving and custom
 * modes, and the automatic actions.
 */
public class BatSaveFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the shared list layout, which has the recycler_view that onViewCreated looks up.
        return ViewUtils.inflate(container, R.layout.fragment_list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<MarvelModel> models = new ArrayList<>();
        MarvelModel summary = new MarvelModel(MarvelModel.ModelType.BAT_SAVE_SUMMARY);
        // This battery reading is taken once per view creation.
        summary.batteryInfo = BatteryManager.readBatteryInfo();
        models.add(summary);
        models.add(new MarvelModel(MarvelModel.ModelType.BAT_SAVE_MOST));
        models.add(new MarvelModel(MarvelModel.ModelType.BAT_SAVE_CUSTOM));
        models.add(new MarvelModel(MarvelModel.ModelType.BAT_SAVE_AUTO));
        // Each time the view is created, a new adapter is made with the four cards.
        MarvelAdapter adapter = new MarvelAdapter();
        adapter.setData(models);
        WalkrRecyclerView list = (WalkrRecyclerView) view.findViewById(R.id.recycler_view);
        // The layout manager is set before the adapter, so the rows lay out top to bottom.
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
    }
}
