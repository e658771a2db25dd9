/*
 * Sets up the settings list in onCreate, after the theme base has run. It inflates
 * activity_setting, makes the adapter, attaches it to the layout's recycler_view and fills it with
 * getCardList. Both abstract methods are called once, inside onCreate.
 */
package com.caldazo.walkr.base;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.caldazo.res.R;
import com.caldazo.walkr.view.WRecyclerView;

import java.util.List;

import model.CardModel;

/**
 * A walkr screen listing setting cards: the adapter that createAdapter gives, holding getCardList.
 */
public abstract class BaseSettingActivity extends ThemeActivity {
    protected WRecyclerView.Adapter adapter;

    protected abstract WRecyclerView.Adapter createAdapter();

    protected abstract List<CardModel> getCardList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        adapter = createAdapter();
        WRecyclerView list = findViewById(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The cards go in after the adapter is attached to the list.
        adapter.setData(getCardList());
    }
}
