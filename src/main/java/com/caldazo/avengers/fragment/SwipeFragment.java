package com.caldazo.avengers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.avengers.adapter.MarvelAdapter;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;
import com.caldazo.walkr.util.ViewUtils;
import com.caldazo.walkr.view.WalkrRecyclerView;

import java.util.Iterator;
import java.util.List;

/**
 * A list that shows a loading row until its content comes in.
 */
public abstract class SwipeFragment extends Fragment {
    protected ListAdapter adapter = new ListAdapter();

    protected abstract void loadData();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ViewUtils.inflate(container, R.layout.fragment_list);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WalkrRecyclerView recyclerView = (WalkrRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setAdapter(adapter);
        loadData();
    }

    protected static class ListAdapter extends MarvelAdapter {
        /** 0 while loading; 1 once the content is in, which drops the loading row. */
        public void setViewType(int viewType) {
            if (viewType != 1) {
                return;
            }
            Iterator<MarvelModel> iterator = getData().iterator();
            while (iterator.hasNext()) {
                if (iterator.next().type == MarvelModel.ModelType.COMMON_LOADING) {
                    iterator.remove();
                }
            }
            notifyDataSetChanged();
        }

        public void addItems(List<MarvelModel> items) {
            int start = getItemCount();
            getData().addAll(items);
            notifyItemRangeInserted(start, items.size());
        }
    }
}
