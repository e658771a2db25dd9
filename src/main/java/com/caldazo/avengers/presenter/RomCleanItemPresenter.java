/*
 * Maps the integer code in model.data to a title string. The size field is shown only for code 1,
 * filled with the cleaner's current total, and hidden for every other code.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

/**
 * One clean category, named by the code in model.data. Only app caches (code 1) are measured by
 * the cleaner; the other categories show their title alone.
 */
public class RomCleanItemPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        int code = (Integer) model.data;
        int title;
        switch (code) {
            case 1:
                title = R.string.clean_item_cache;
                break;
            case 2:
                title = R.string.clean_item_thumbnail;
                break;
            case 3:
                title = R.string.clean_item_residual;
                break;
            case 5:
                title = R.string.clean_item_advanced;
                break;
            // Code 4 and any code not listed above fall back to the memory title.
            default:
                title = R.string.clean_item_memory;
                break;
        }
        viewHelper.find(R.id.title).setText(title);
        if (code == 1) {
            // show() makes the field visible again in case this view was earlier bound to another
            // code and hidden by the else branch.
            viewHelper.find(R.id.clean_size).show().setText(FormatUtils.formatBytes(CleanManager.Companion.getTotalSize()));
        } else {
            viewHelper.find(R.id.clean_size).setVisibility(View.GONE);
        }
    }
}
