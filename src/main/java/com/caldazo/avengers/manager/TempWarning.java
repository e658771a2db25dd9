/*
 * Shows a throttled custom toast when a CPU or battery temperature reaches a user-set threshold.
 * showTempWarning can be called from any thread because it posts all of its work to the main
 * looper. On that thread it runs the preference checks, updates the shared timestamp and inflates
 * the view. The getters read the switch, the quiet period and the two thresholds from the
 * application's preference store, each with a fixed default.
 */
package com.caldazo.avengers.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.resources.R;
import com.caldazo.walkr.util.ViewUtils;

public class TempWarning {

    /**
     * Both temperature kinds share this timestamp, so a CPU warning also silences a battery
     * warning for the quiet period. It is read and written only on the main thread, and because it
     * starts at 0 the first qualifying call passes the time check.
     */
    private static long lastWarningTime = 0;

    public static void showTempWarning(final int temp, final int type) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!isWarningEnabled()) return;
                // With the default of 300000 ms, a call made two minutes after the last warning is
                // dropped, and a dropped call leaves the timestamp unchanged.
                if ((System.currentTimeMillis() - lastWarningTime) < getWarningDuration()) return;
                // A type of 0 selects the CPU threshold, and any other value is treated as
                // battery.
                int threshold = type == 0 ? getCpuThreshold() : getBatThreshold();
                // The threshold is inclusive: with the default of 45, a reading of 44 is dropped
                // and 45 is shown.
                if (temp < threshold) return;
                lastWarningTime = System.currentTimeMillis();
                Context context = BaseApplication.getInstance().getApplicationContext();
                View view = ViewUtils.inflate(context, R.layout.warning_toast);
                TextView textTemp = (TextView) view.findViewById(R.id.toast_temp);
                TextView textDetail = (TextView) view.findViewById(R.id.toast_detail);
                ImageView imageView = (ImageView) view.findViewById(R.id.toast_icon);

                textTemp.setText(FormatUtils.formatTemperature(temp));
                if (type == 0) {
                    textDetail.setText(R.string.cpu_temp_warning);
                    imageView.setImageResource(R.drawable.tab_1_cpu);
                } else {
                    textDetail.setText(R.string.bat_temp_warning);
                    imageView.setImageResource(R.drawable.tab_1_bat);
                }
                ViewUtils.showToast(context, view, 1);
            }
        });
    }

    public static boolean isWarningEnabled() {
        return BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_WARNING_SWITCH", false);
    }

    public static int getWarningDuration() {
        return BaseApplication.getInstance().getPreferenceStore().getInt("KEY_WARNING_DURATION", 5 * 60 * 1000);
    }

    public static int getCpuThreshold() {
        return BaseApplication.getInstance().getPreferenceStore().getInt("KEY_WARNING_CPU", 45);
    }

    public static int getBatThreshold() {
        return BaseApplication.getInstance().getPreferenceStore().getInt("KEY_WARNING_BAT", 45);
    }
}
