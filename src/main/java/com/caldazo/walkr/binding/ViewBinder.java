/*
 * Attaches BaseHolder presenters to a root view, or to child views found by id through ViewFinder.
 * Holders are kept in groups in a SparseArray keyed by view id, with 0 for the root. refresh and
 * refreshWith go through every group, so holders must be bound first. Each bind returns this, so
 * calls can be chained.
 */
package com.caldazo.walkr.binding;

import android.util.SparseArray;
import android.view.View;

import com.caldazo.walkr.util.ViewFinder;

public class ViewBinder {

    private View view;
    private ViewFinder viewHolder;
    private SparseArray<HolderGroup> holders;


    public ViewBinder(View view) {
        this.view = view;
        this.viewHolder = new ViewFinder(view);
        this.holders = new SparseArray<>();
    }

    public ViewBinder bind(int id, BaseHolder holder) {
        return this.bind(id, holder, false);
    }

    public ViewBinder bind(BaseHolder holder) {
        return this.bind(0, holder);
    }

    /**
     * A null holder is ignored. setup runs before the holder is stored, so the holder already
     * knows its view and this binder.
     */
    public ViewBinder bind(int id, BaseHolder holder, boolean replace) {

        if (holder != null) {
            // Id 0 means the root view; any other id is looked up as a child.
            if (id == 0) {
                holder.setup(viewHolder.getRoot(), this);
            } else {
                holder.setup(viewHolder.find(id).getView(), this);
            }

            HolderGroup oldViewHolder = holders.get(id);
            // A new group is created for the first holder on an id or when replace is true;
            // otherwise the holder joins the existing group.
            if (replace || oldViewHolder == null) {
                holders.put(id, new HolderGroup(holder));
            } else {
                oldViewHolder.add(holder);
            }
        }

        return this;
    }

    public void refresh() {
        // SparseArray keeps its keys sorted, so groups are refreshed in ascending id order, with
        // the root first.
        for (int i = 0; i < holders.size(); i++) {
            HolderGroup model = holders.valueAt(i);
            model.refresh();
        }
    }

    public void refreshWith(Object object) {
        for (int i = 0; i < holders.size(); i++) {
            // Every group receives the same object.
            holders.valueAt(i).bind(object);
        }
    }

    public View getView() {
        return view;
    }

    public ViewFinder.Holder find(int id) {
        return viewHolder.find(id);
    }
}
