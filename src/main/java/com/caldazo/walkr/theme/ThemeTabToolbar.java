/*
 * Lays text tabs out in a row of equal widths and keeps one tab selected at a time; setupTabs
 * rebuilds the row from scratch each time it is called.
 */
package com.caldazo.walkr.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A toolbar of tabs; a tap selects one and tells the listener, if there is one.
 */
public class ThemeTabToolbar extends LinearLayout {
    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    public static class Tab {
        final String title;

        public Tab(String title) {
            this.title = title;
        }
    }

    public ThemeTabToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setupTabs(final OnTabSelectedListener listener, Tab... tabs) {
        // Clears earlier tabs so that the click handler's child positions match the tab indices.
        removeAllViews();
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabs[i].title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(18);
            // The first tab starts selected without the listener being told.
            tab.setSelected(i == 0);
            tab.setOnClickListener(v -> {
                for (int j = 0; j < getChildCount(); j++) {
                    getChildAt(j).setSelected(j == index);
                }
                // A tap on the tab that is already selected still calls the listener.
                if (listener != null) {
                    listener.onTabSelected(index);
                }
            });
            // Width 0 with weight 1 splits the row evenly: three tabs each take a third.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
