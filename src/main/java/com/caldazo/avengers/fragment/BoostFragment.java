/*
 * Fills the shared list with the RAM boost header, then one card. That card lists the names of the
 * processes that AppUtils reports as cleanable, or says that no boost is needed. The list is built
 * anew on each loadData call, which ListFragment makes once each time the view is created.
 */
package com.caldazo.avengers.fragment;

import android.app.ActivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.res.R;
import com.caldazo.walkr.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The RAM boost: the boost header, then the background processes a boost would stop, or the
 * note that there are none.
 */
public class BoostFragment extends ListFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses its own layout in place of the shared list one, so fragment_boost must also hold
        // recycler_view.
        return ViewUtils.inflate(container, R.layout.fragment_boost);
    }

    @Override
    public void loadData() {
        List<MarvelModel> models = new ArrayList<>();
        models.add(new MarvelModel(MarvelModel.ModelType.RAM_BOOST_HEADER));
        List<String> names = new ArrayList<>();
        // Only the process names are kept, in the order they are reported.
        for (ActivityManager.RunningAppProcessInfo process : AppUtils.getCleanableProcesses(getActivity())) {
            names.add(process.processName);
        }
        // An empty result picks the no-need type, and that card still gets the empty name list as
        // its data.
        MarvelModel tasks = new MarvelModel(names.isEmpty() ? MarvelModel.ModelType.RAM_BOOST_NO_NEED
                : MarvelModel.ModelType.RAM_BOOST_TASKS);
        tasks.data = names;
        models.add(tasks);
        adapter.setData(models);
    }
}
