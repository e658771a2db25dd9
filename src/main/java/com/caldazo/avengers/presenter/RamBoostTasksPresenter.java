/*
 * Fills the title with the count of names and the body with the names joined one per line.
 */
package com.caldazo.avengers.presenter;

import android.text.TextUtils;

import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

import java.util.List;

/**
 * The background processes a boost would stop, from model.data (their names).
 */
public class RamBoostTasksPresenter extends BasePresenter {
    @Override
    @SuppressWarnings("unchecked")
    protected void bindModel(MarvelModel model) {
        // model.data must hold a List<String>; the cast is unchecked, so other data fails here or
        // later.
        List<String> names = (List<String>) model.data;
        viewHelper.find(R.id.title).setText(rootView.getContext().getString(R.string.ram_boost_tasks, names.size()));
        viewHelper.find(R.id.text_content).setText(TextUtils.join("\n", names));
    }
}
