/*
 * Builds the memory-boost screen. loadData runs a background task that assembles four list models
 * from MemoryManager readings and stored memory records. onPostExecute then hands them to
 * viewHelper on the main thread, in the order action, summary, record list, usage analysis.
 */
package com.caldazo.avengers.fragment;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MemBoostFragment extends ListFragment {

    @Override
    public void loadData() {
        AppUtils.executeAsync(new AsyncTask<Void, Void, List<MarvelModel>>() {
            @Override
            protected List<MarvelModel> doInBackground(Void... voids) {
                List<MarvelModel> models = new ArrayList<>();
                FragmentActivity activity = getActivity();
                // With no attached activity there is no context for reading available memory, so
                // an empty list is delivered and the screen shows nothing.
                if (activity == null) {
                    return models;
                }
                models.add(new MarvelModel(MarvelModel.ModelType.RAM_BOOST_ACTION));

                MarvelModel summaryModel = new MarvelModel(MarvelModel.ModelType.RAM_SUMMARY);
                summaryModel.ramInfo.total = MemoryManager.getTotalMemory();
                summaryModel.ramInfo.available = MemoryManager.getAvailableMemory(activity);
                models.add(summaryModel);

                MarvelModel recordModel = new MarvelModel(MarvelModel.ModelType.RAM_AVAILS);
                // Pulls the 100 newest memory rows, newest first. Copying total and available from
                // summaryModel keeps this card on the same snapshot as the summary.
                recordModel.rankList = dbHelper.queryMemoryRecords(100);
                recordModel.ramInfo.total = summaryModel.ramInfo.total;
                recordModel.ramInfo.available = summaryModel.ramInfo.available;
                models.add(recordModel);

                MarvelModel usageModel = new MarvelModel(MarvelModel.ModelType.ANALYSIS_RAM_USAGE);
                // Unlike the record card, this one reads memory and queries the records again, so
                // its values can differ slightly from the summary's.
                usageModel.ramInfo.total = MemoryManager.getTotalMemory();
                usageModel.ramInfo.available = MemoryManager.getAvailableMemory(activity);
                usageModel.rankList = dbHelper.queryMemoryRecords(100);
                models.add(usageModel);
                return models;
            }

            @Override
            protected void onPostExecute(List<MarvelModel> models) {
                viewHelper.setItems(models);
            }
        }, new Void[0]);
    }
}
