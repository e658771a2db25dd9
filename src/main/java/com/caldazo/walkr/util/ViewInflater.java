package com.caldazo.walkr.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewInflater {
    public static View inflate(Context context, int layoutId) {
        return ViewUtils.inflate(context, layoutId);
    }

    /** With attach, the layout is added to the parent and the layout's root is returned. */
    public static View inflate(ViewGroup parent, int layoutId, boolean attach) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (attach) {
            parent.addView(view);
        }
        return view;
    }
}
