/*
 * Binds an item whose install button opens the market page for a fixed package name; the model
 * itself is not read.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.walkr.util.MarketUtils;
import com.caldazo.ui.res.R;
public class InstallPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel model) {
        viewHelper.id(R.id.install).click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.openMarket(v.getContext(), "com.caldazo.marvel");
            }
        });
    }
}
