/*
 * Gives list screens their shared steps. On view creation it opens a DatabaseHelper, attaches the
 * single adapter to recycler_view and calls loadData, in that order, so loadData can use both. The
 * helper is closed in onDestroy. inflateMenu lets a subclass add its own menu layout once the view
 * exists.
 */
package com.caldazo.avengers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.avengers.adapter.MarvelAdapter;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.res.R;
import com.caldazo.walkr.util.ViewUtils;
import com.caldazo.walkr.view.WalkrRecyclerView;

/**
 * A screen that is one list of MarvelModel cards: loadData fills the adapter.
 */
public abstract class ListFragment extends Fragment {
    protected MarvelAdapter adapter = new MarvelAdapter();
    /**
     * A second name for the same adapter object, not a separate one.
     */
    protected MarvelAdapter viewHelper = adapter;
    /**
     * Null until onViewCreated, so it cannot be used during onCreateView.
     */
    protected DatabaseHelper dbHelper;

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ViewUtils.inflate(container, R.layout.fragment_list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dbHelper = new DatabaseHelper(view.getContext());
        WalkrRecyclerView recyclerView = (WalkrRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, and again each time the view is recreated.
        loadData();
    }

    /** Puts the menu layout into the screen's menu bar and returns it. */
    protected ViewGroup inflateMenu(int layoutId) {
        // getView() is non-null only after onCreateView, and the layout must hold menu_container.
        ViewGroup menuContainer = (ViewGroup) getView().findViewById(R.id.menu_container);
        ViewGroup menu = (ViewGroup) ViewUtils.inflate(menuContainer, layoutId);
        menuContainer.addView(menu);
        return menu;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check covers a fragment destroyed before its view was ever created.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }
}
