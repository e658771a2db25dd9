package com.caldazo.avengers.presenter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.res.R;

import java.util.HashSet;
import java.util.Set;

/**
 * One installed app; a tap adds it to the whitelist KEY_CLEAN_WHITELIST or takes it out.
 */
public class RamWhitelistItemPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        final MarvelModel.AppInfo app = (MarvelModel.AppInfo) model.data;
        viewHelper.find(R.id.app_icon).setImageDrawable(app.icon);
        viewHelper.find(R.id.app_name).setText(app.name);
        viewHelper.find(R.id.item_check).setChecked(app.selected);
        viewHelper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore prefs = BaseApplication.getInstance().getPreferenceStore();
                // The stored set must not be changed in place.
                Set<String> whitelist = new HashSet<>(prefs.getStringSet("KEY_CLEAN_WHITELIST"));
                app.selected = !app.selected;
                if (app.selected) {
                    whitelist.add(app.packageName);
                } else {
                    whitelist.remove(app.packageName);
                }
                prefs.putStringSet("KEY_CLEAN_WHITELIST", whitelist);
                viewHelper.find(R.id.item_check).setChecked(app.selected);
                // The header, first in the list, counts the apps again.
                ((RecyclerView) rootView.getParent()).getAdapter().notifyItemChanged(0);
            }
        });
    }
}
