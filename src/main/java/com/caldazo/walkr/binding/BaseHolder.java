package com.caldazo.walkr.binding;

import android.view.View;

import com.caldazo.walkr.util.ViewFinder;

/**
 * One piece of behaviour bound to a view: ViewBinder sets it up on its view, then hands it data.
 */
public abstract class BaseHolder {
    public ViewFinder viewHelper;
    protected ViewBinder binder;
    protected View rootView;
    public View itemView;

    public void setup(View view, ViewBinder binder) {
        this.rootView = view;
        this.itemView = view;
        this.viewHelper = new ViewFinder(view);
        this.binder = binder;
    }

    protected void bind(Object data) {
        refreshWith(data);
    }

    protected void refreshWith(Object data) {
    }

    protected void refresh() {
    }

    protected void onDestroy() {
    }
}
