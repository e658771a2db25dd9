/*
 * Gives binding code one object per root view that looks up children by id and sets them through
 * chained Holder calls; the many aliases (id, findView, click, text, image and others) all end in
 * the same few methods. Holder setters cast the wrapped view to the widget type they need, so
 * calling, for example, setChecked on a plain TextView throws ClassCastException.
 */
package com.caldazo.walkr.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Finds views below a root once and keeps them; each found view comes wrapped in a Holder whose
 * setters return the holder, so calls can be chained.
 */
public class ViewFinder {
    private final View root;
    /**
     * Holders are kept by view id; the cache lasts as long as the finder and is never cleared.
     */
    private final SparseArray<Holder> cache = new SparseArray<>();

    public ViewFinder(View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }

    public View getView() {
        return root;
    }

    public Context getContext() {
        return root.getContext();
    }

    /**
     * Both click methods set the listener on the root view itself, not on a child.
     */
    public void click(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        root.setOnClickListener(listener);
    }

    /**
     * The first call for an id searches the root's tree; later calls return the same holder, so a
     * view swapped in after that first lookup is not seen.
     */
    public Holder find(int id) {
        Holder holder = cache.get(id);
        if (holder == null) {
            holder = new Holder(root.findViewById(id));
            cache.put(id, holder);
        }
        return holder;
    }

    /**
     * id, findView, findHolder and findCached are plain aliases of find and share its cache.
     */
    public Holder id(int id) {
        return find(id);
    }

    public Holder findView(int id) {
        return find(id);
    }

    public Holder findHolder(int id) {
        return find(id);
    }

    public Holder findCached(int id) {
        return find(id);
    }

    /**
     * Wraps one view; each setter acts on it at once and returns this, as in
     * find(id).setText("Hi").setTextColor(color).show().
     */
    public static class Holder {
        private final View view;

        Holder(View view) {
            this.view = view;
        }

        public View getView() {
            return view;
        }

        public View view() {
            return view;
        }

        public Holder setText(CharSequence text) {
            ((TextView) view).setText(text);
            return this;
        }

        /**
         * resId is a string resource, not a number to print.
         */
        public Holder setText(int resId) {
            ((TextView) view).setText(resId);
            return this;
        }

        /**
         * text, label and setTextRes pass through to the setText overload that matches their
         * argument.
         */
        public Holder text(CharSequence text) {
            return setText(text);
        }

        public Holder text(int resId) {
            return setText(resId);
        }

        public Holder label(CharSequence text) {
            return setText(text);
        }

        public Holder setTextRes(int resId) {
            return setText(resId);
        }

        public TextView getTextView() {
            return (TextView) view;
        }

        public CheckBox getCheckBox() {
            return (CheckBox) view;
        }

        public Holder setTextColor(int color) {
            ((TextView) view).setTextColor(color);
            return this;
        }

        /**
         * Takes View.VISIBLE, INVISIBLE or GONE; show is the shortcut for VISIBLE.
         */
        public Holder setVisibility(int visibility) {
            view.setVisibility(visibility);
            return this;
        }

        public Holder visibility(int visibility) {
            return setVisibility(visibility);
        }

        public Holder show() {
            return setVisibility(View.VISIBLE);
        }

        public Holder setOnClickListener(View.OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }

        public Holder click(View.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        public Holder clicked(View.OnClickListener listener) {
            return setOnClickListener(listener);
        }

        /**
         * Any Checkable works here, such as a CheckBox or a Switch, while getCheckBox casts to
         * CheckBox only.
         */
        public Holder setChecked(boolean checked) {
            ((Checkable) view).setChecked(checked);
            return this;
        }

        public Holder checked(boolean checked) {
            return setChecked(checked);
        }

        public Holder setEnabled(boolean enabled) {
            view.setEnabled(enabled);
            return this;
        }

        /**
         * ProgressBar keeps the value within its own range of 0 to max.
         */
        public Holder setProgress(int progress) {
            ((ProgressBar) view).setProgress(progress);
            return this;
        }

        /**
         * setImageRes and image pass through here; setImageDrawable takes a drawable object
         * instead.
         */
        public Holder setImageResource(int resId) {
            ((ImageView) view).setImageResource(resId);
            return this;
        }

        public Holder setImageRes(int resId) {
            return setImageResource(resId);
        }

        public Holder image(int resId) {
            return setImageResource(resId);
        }

        public Holder setImageDrawable(Drawable drawable) {
            ((ImageView) view).setImageDrawable(drawable);
            return this;
        }
    }
}
