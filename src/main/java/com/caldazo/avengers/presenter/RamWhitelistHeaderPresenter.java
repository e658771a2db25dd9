/*
 * Shows the whitelist title with the size of the stored KEY_CLEAN_WHITELIST set.
 */
package com.caldazo.avengers.presenter;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

/**
 * The whitelist's title with the number of apps in it.
 */
public class RamWhitelistHeaderPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        // The count is read again at each bind, so notifyItemChanged(0) from an item tap refreshes
        // it.
        int count = BaseApplication.getInstance().getPreferenceStore().getStringSet("KEY_CLEAN_WHITELIST").size();
        viewHelper.find(R.id.title).setText(rootView.getContext().getString(R.string.whitelist_count, count));
    }
}
