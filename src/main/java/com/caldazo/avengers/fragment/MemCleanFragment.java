/*
 * Shows the storage-cleaning screen. loadData builds, in the background, an action row, a storage
 * summary and five clean-item rows. A callback registered on the shared CleanManager rebuilds the
 * clean-item rows after each clean. The first two rows are fixed, and the refresh relies on that:
 * it replaces everything from index 2 onward.
 */
package com.caldazo.avengers.fragment;

import android.os.AsyncTask;
import android.os.Bundle;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MemCleanFragment extends ListFragment {
    private CleanManager.CleanCallback cleanListener = new CleanManager.CleanCallback() {
        @Override
        public void onCleaned(long cleaned) {
            // Keeps the action and summary rows at indexes 0 and 1. For example, with 7 items it
            // removes 5 starting at index 2, appends fresh clean rows, then reports the new count
            // from index 2 as inserted.
            viewHelper.removeRange(2, viewHelper.getItemCount() - 2);
            addRomCleanItems(viewHelper.getItems());
            viewHelper.notifyRangeInserted(2, viewHelper.getItemCount() - 2);
        }
    };

    /**
     * Appends five ROM_CLEAN_ITEM models whose data codes, in list order, are 2, 1, 6, 5, 3. The
     * order of the add calls, not the order of creation, sets the row order. Both loadData and the
     * clean callback use this method, so the two paths produce the same rows.
     */
    private void addRomCleanItems(List<MarvelModel> models) {
        MarvelModel appCleanItem = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        appCleanItem.data = 1;

        MarvelModel thumbnailCleanItem = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        thumbnailCleanItem.data = 2;

        MarvelModel whiteListModel = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        whiteListModel.data = 6;

        MarvelModel residualCleanItem = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        residualCleanItem.data = 3;

        MarvelModel advancedModel = new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ITEM);
        advancedModel.data = 5;

        models.add(thumbnailCleanItem);
        models.add(appCleanItem);
        models.add(whiteListModel);
        models.add(advancedModel);
        models.add(residualCleanItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Paired with removeCallback in onDestroy(); registering without that removal would keep the
        // listener attached to the shared CleanManager.
        BaseApplication.getInstance().getCleanManager().addCallback(cleanListener);
    }

    @Override
    public void loadData() {
        AppUtils.executeAsync(new AsyncTask<Void, Void, List<MarvelModel>>() {
            @Override
            protected List<MarvelModel> doInBackground(Void... voids) {
                List<MarvelModel> models = new ArrayList<>();
                models.add(new MarvelModel(MarvelModel.ModelType.ROM_CLEAN_ACTION));

                MarvelModel summaryModel = new MarvelModel(MarvelModel.ModelType.ROM_SUMMARY);
                // Storage totals are carried in the ramInfo fields, the same holders the memory
                // screen uses for RAM.
                summaryModel.ramInfo.total = MemoryManager.getTotalStorage();
                summaryModel.ramInfo.available = MemoryManager.getAvailableStorage();
                models.add(summaryModel);

                addRomCleanItems(models);
                return models;
            }

            @Override
            protected void onPostExecute(List<MarvelModel> models) {
                viewHelper.setItems(models);
            }
        }, new Void[0]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().getCleanManager().removeCallback(cleanListener);
    }
}
