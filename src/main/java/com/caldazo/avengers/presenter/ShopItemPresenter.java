/*
 * Binds one store item: the model's data must be a ShopFragment.ShopItem, whose title, subtitle
 * and icon fill the row and whose package name the install button opens in the market.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.fragment.ShopFragment;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.walkr.util.MarketUtils;
import com.caldazo.ui.res.R;
public class ShopItemPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel m) {
        // Final so the click listener below can capture it.
        final ShopFragment.ShopItem item = (ShopFragment.ShopItem) m.data;

        viewHelper.id(R.id.title).label(item.title);
        viewHelper.id(R.id.subtitle).label(item.subtitle);
        viewHelper.id(R.id.icon).image(item.iconResId);
        viewHelper.id(R.id.install).click(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketUtils.openMarket(v.getContext(), item.packageName);
            }
        });

    }
}
