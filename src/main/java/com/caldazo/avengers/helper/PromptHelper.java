/*
 * Shows an upgrade prompt and a rating prompt only every few calls, using counters kept in the
 * shared PreferenceStore, and pushes rebuilt views to the home-screen widgets the user has
 * enabled. Each dialog method reads its counter and either stores it plus one or resets it to 0
 * and shows a WalkrAlertDialog whose button listener always dismisses it. The rating prompt can
 * also be switched off for good through a stored flag. A widget refresh checks one stored boolean
 * per widget kind, builds that kind's RemoteViews with WidgetViews and passes them to
 * updateWidget.
 */
package com.caldazo.avengers.helper;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.caldazo.walkr.util.MarketUtils;
import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.service.WidgetBat;
import com.caldazo.avengers.service.WidgetCpu;
import com.caldazo.avengers.service.WidgetMarvel;
import com.caldazo.avengers.service.WidgetRam;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.res.R;
import com.caldazo.walkr.view.WalkrAlertDialog;

public class PromptHelper {
    /**
     * Starting from a stored count of 0, calls one to six only raise it to 6. The seventh call
     * sees 6, resets it and shows the dialog, so the prompt appears on every seventh call.
     */
    public static void showUpgradeDialog(final Activity activity) {
        final PreferenceStore prefs = BaseApplication.getInstance().getPreferenceStore();
        int showCount = prefs.getInt("KEY_UPGRADE_COUNTS", 0);
        if (showCount >= 6) {
            // The counter is reset before the dialog is shown, so the cycle restarts however the
            // dialog is closed.
            prefs.putInt("KEY_UPGRADE_COUNTS", 0);
            final WalkrAlertDialog dialog = new WalkrAlertDialog(activity, R.layout.dialog_ultimate);
            // Taps outside do not close the dialog, so it is closed only through the button
            // listener below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int vId = v.getId();
                    // Only the positive button opens the market page for the fixed package name;
                    // any other button just dismisses.
                    if (vId == R.id.alert_button_positive) {
                        MarketUtils.openMarket(activity, "com.example.marvel");
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // The pre-increment stores the new value, not the old one.
            prefs.putInt("KEY_UPGRADE_COUNTS", ++showCount);
        }
    }

    /**
     * A kind is rebuilt only when its flag is true, and an unset flag counts as false. Each kind's
     * views are built from fresh readings on every call.
     */
    public static void updateAllWidgets(Context context) {
        if (BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_WIDGET_MARVEL", false)) {
            RemoteViews marvelWidget = WidgetViews.buildMarvelWidget(context, R.layout.widget_view_marvel);
            updateWidget(context, marvelWidget, WidgetMarvel.class);
        }
        if (BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_WIDGET_CPU", false)) {
            RemoteViews cpuWidget = WidgetViews.buildCpuWidget(context, R.layout.widget_view_cpu);
            updateWidget(context, cpuWidget, WidgetCpu.class);
        }
        if (BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_WIDGET_RAM", false)) {
            RemoteViews ramWidget = WidgetViews.buildRamWidget(context, R.layout.widget_view_ram);
            updateWidget(context, ramWidget, WidgetRam.class);
        }
        if (BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_WIDGET_BAT", false)) {
            RemoteViews batWidget = WidgetViews.buildBatWidget(context, R.layout.widget_view_bat);
            updateWidget(context, batWidget, WidgetBat.class);
        }
    }

    /**
     * updateAppWidget with a ComponentName replaces the views of every placed instance of that
     * provider class, so one call refreshes all copies of a widget.
     */
    public static void updateWidget(Context context, RemoteViews remoteViews, Class<?> widgetManager) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName widget = new ComponentName(context, widgetManager);
        manager.updateAppWidget(widget, remoteViews);
    }

    /**
     * The prompt is on until a flag is stored as false. The threshold here is 4, so from a count
     * of 0 the dialog appears on the fifth call. The positive and "never" buttons turn it off for
     * good, and any other button leaves it on for the next cycle.
     */
    public static void showRateDialog(final Activity activity) {
        final PreferenceStore prefs = BaseApplication.getInstance().getPreferenceStore();
        if (prefs.getBoolean("KEY_RATE_ENABLE", true)) {
            int showCount = prefs.getInt("KEY_RATE_COUNTS", 0);
            if (showCount >= 4) {
                prefs.putInt("KEY_RATE_COUNTS", 0);
                final WalkrAlertDialog dialog = new WalkrAlertDialog(activity, R.layout.dialog_rate);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int vId = v.getId();
                        if (vId == R.id.alert_button_positive) {
                            // Opens the market page for this app's own package, then stores the
                            // flag so the prompt is not shown again.
                            MarketUtils.openMarket(activity, activity.getPackageName());
                            prefs.putBoolean("KEY_RATE_ENABLE", false);
                        } else if (vId == R.id.alert_button_never) {
                            prefs.putBoolean("KEY_RATE_ENABLE", false);
                        }
                        dialog.dismiss();
                    }
                };
                dialog.setContentText(R.string.content_rate);
                dialog.setButtonListener(listener);
                dialog.show();
            } else {
                prefs.putInt("KEY_RATE_COUNTS", ++showCount);
            }
        }
    }
}
