package com.caldazo.avengers.presenter;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

/**
 * The used share of storage, with the total and available bytes that the screen put in
 * model.ramInfo.
 */
public class RomSummaryPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        RamSummaryPresenter.showUsage(this, R.string.storage, model.ramInfo);
    }
}
