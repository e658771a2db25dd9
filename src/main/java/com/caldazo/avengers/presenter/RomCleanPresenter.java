/*
 * Binds the storage clean card. A permission block disappears once the permission is granted. A
 * size line shows the cleanable bytes from the model's data, or a "later" text when there is
 * nothing to clean.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.BoostUtils;
import com.caldazo.resources.R;
public class RomCleanPresenter extends BasePresenter {

    @Override
    protected void bindModel(MarvelModel marvelModel) {
        // init button
        if (BoostUtils.hasPermission(itemView.getContext())) {
            viewHelper.findView(R.id.boost_container).setVisibility(View.GONE);
        } else {
            // Without the permission, the clean icon is hidden and the create button requests the
            // permission.
            viewHelper.findView(R.id.clean_icon).setVisibility(View.GONE);
            viewHelper.findView(R.id.create).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BoostUtils.requestPermission(view.getContext());
                }
            });
        }
        // data must be a non-null Long, and a value of 0 or less takes the else branch. INVISIBLE
        // keeps the hidden labels' space in the layout.
        if ((Long) marvelModel.data > 0) {
            viewHelper.find(R.id.clean_title).show();
            viewHelper.find(R.id.clean_size).show();
            viewHelper.find(R.id.clean_later).setVisibility(View.INVISIBLE);
            viewHelper.find(R.id.clean_size).setText(FormatUtils.formatBytes((Long) marvelModel.data));
        } else {
            viewHelper.find(R.id.clean_title).setVisibility(View.INVISIBLE);
            viewHelper.find(R.id.clean_size).setVisibility(View.INVISIBLE);
            viewHelper.find(R.id.clean_later).show();
        }
    }
}
