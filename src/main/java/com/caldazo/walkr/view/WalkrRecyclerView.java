/*
 * A RecyclerView whose adapter keeps a list of items and hands each row to a ViewBinder.
 * onCreateViewHolder asks the subclass's createBinder for a binder of the row's type and wraps the
 * binder's view in a BinderHolder. onBindViewHolder then passes the item at that position to that
 * binder through refreshWith. getItemType is 0 for every row unless a subclass overrides it. Each
 * edit method changes the list first and then sends the matching notify call, so the view stays in
 * step with getItemCount.
 */
package com.caldazo.walkr.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.caldazo.walkr.binding.ViewBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView whose adapter builds a ViewBinder per row and refreshes it with the row's item.
 */
public class WalkrRecyclerView extends RecyclerView {
    public WalkrRecyclerView(Context context) {
        super(context);
    }

    public WalkrRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static abstract class WalkrAdapter<T> extends RecyclerView.Adapter<BinderHolder> {
        private List<T> items = new ArrayList<>();

        public int getItemType(int position) {
            return 0;
        }

        protected abstract ViewBinder createBinder(ViewGroup parent, int itemType);

        @Override
        public int getItemViewType(int position) {
            return getItemType(position);
        }

        @Override
        public BinderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BinderHolder(createBinder(parent, viewType));
        }

        @Override
        public void onBindViewHolder(BinderHolder holder, int position) {
            holder.binder.refreshWith(getItem(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public T getItem(int position) {
            return items.get(position);
        }

        public List<T> getData() {
            return items;
        }

        public List<T> getItems() {
            return getData();
        }

        public void setData(List<T> items) {
            // The list is kept as given, not copied. Later edits to the caller's list change the
            // rows without any notify call, and getData hands back this same list.
            this.items = items;
            notifyDataSetChanged();
        }

        public void setItems(List<T> items) {
            setData(items);
        }

        /** Drops count rows from start, from the data and from the view. */
        public void removeRange(int start, int count) {
            // subList(start, start + count).clear() removes the rows in place. For example, start
            // 2 and count 3 drop items 2, 3 and 4. The list must be modifiable, which a list from
            // Arrays.asList is not.
            items.subList(start, start + count).clear();
            notifyItemRangeRemoved(start, count);
        }

        public void insert(int position, T item) {
            items.add(position, item);
            notifyItemInserted(position);
        }

        public void removeItem(int position) {
            items.remove(position);
            notifyItemRemoved(position);
        }

        /**
         * This only notifies. The caller must already have added count items at start, for example
         * through getData.
         */
        public void notifyRangeInserted(int start, int count) {
            notifyItemRangeInserted(start, count);
        }
    }

    public static class BinderHolder extends RecyclerView.ViewHolder {
        public final ViewBinder binder;

        public BinderHolder(ViewBinder binder) {
            super(binder.getView());
            this.binder = binder;
        }
    }
}
