/*
 * Builds the screen in code as a vertical list. onCreateView makes the list, gives it the
 * recycler_view id and attaches a fresh adapter from createAdapter; onViewCreated then calls
 * initView. registerEvents runs in onCreate, before any view exists, so it can't reach the list or
 * the adapter.
 */
package com.caldazo.walkr.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.caldazo.res.R;
import com.caldazo.walkr.view.WRecyclerView;

/**
 * A walkr list screen: the list shows the adapter that createAdapter gives; initView sets it up,
 * loadData fills it, and registerEvents runs when the fragment is created.
 */
public abstract class BaseFragment extends Fragment {
    private WRecyclerView.Adapter adapter;

    protected abstract WRecyclerView.Adapter createAdapter();

    /**
     * Null until onCreateView runs; each new view gets a new adapter.
     */
    public WRecyclerView.Adapter getAdapter() {
        return adapter;
    }

    protected void initView() {
    }

    protected void loadData() {
    }

    protected void registerEvents() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WRecyclerView list = new WRecyclerView(inflater.getContext());
        // The id lets findViewById with recycler_view reach the list, as it would in a
        // layout-based screen.
        list.setId(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = createAdapter();
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }
}
