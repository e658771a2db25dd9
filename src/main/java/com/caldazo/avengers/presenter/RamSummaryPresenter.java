package com.caldazo.avengers.presenter;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

/**
 * The used share of RAM, with the total and available bytes of model.ramInfo.
 */
public class RamSummaryPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        showUsage(this, R.string.memory, model.ramInfo);
    }

    /** Fills card_mem_useage; the storage summary shares it. */
    static void showUsage(BasePresenter presenter, int titleRes, MarvelModel.RamInfo info) {
        long used = info.total - info.available;
        // A total of 0 shows 0% instead of dividing by zero; for example, total 4000 and available
        // 1000 give 3000 * 100 / 4000 = 75.
        int percent = info.total > 0 ? (int) (used * 100 / info.total) : 0;
        presenter.viewHelper.find(R.id.title).setText(titleRes);
        // The text and the progress bar share one integer percentage, truncated, not rounded.
        presenter.viewHelper.find(R.id.percent).setText(percent + "%");
        presenter.viewHelper.find(R.id.info_value).setText(FormatUtils.formatBytes(info.total));
        presenter.viewHelper.find(R.id.info_detail).setText(FormatUtils.formatBytes(info.available));
        presenter.viewHelper.find(R.id.info_progress).setProgress(percent);
    }
}
