package com.caldazo.avengers.presenter;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

/**
 * How many apps hold a cache and how large the caches are together, from the last scan.
 */
public class RomCleanDetailPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        int apps = 0;
        for (CleanManager.Companion.Garbage garbage : CleanManager.Companion.getGarbageSnapshot()) {
            if (garbage.getSize() > 0) {
                apps++;
            }
        }
        viewHelper.find(R.id.title).setText(String.valueOf(apps));
        viewHelper.find(R.id.clean_size).setText(FormatUtils.formatBytes(CleanManager.Companion.getTotalSize()));
    }
}
