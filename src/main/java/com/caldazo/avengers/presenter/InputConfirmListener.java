/*
 * Handles the buttons of the threshold input dialog that WarningListener opens: the negative
 * button closes it, and any other button parses the typed number and either stores it as the CPU
 * or battery warning threshold and updates that settings row, or keeps the dialog open with a
 * range toast.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.Toast;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.ui.res.R;
class InputConfirmListener implements View.OnClickListener {
    final WarningListener warningListener;
    /**
     * The row that opened the dialog; any id other than threshold_cpu is treated as the battery
     * row.
     */
    final int viewId;
    final PreferenceStore prefs;

    InputConfirmListener(WarningListener warningListener, int viewId, PreferenceStore preferenceStore) {
        this.warningListener = warningListener;
        this.viewId = viewId;
        this.prefs = preferenceStore;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.input_button_negative) {
            warningListener.inputDialog.dismiss();
        } else {
            // Empty or unparseable input, such as "abc" or a number too large for an int, leaves
            // temp at 0, which fails the range check and shows the toast.
            int temp = 0;
            try {
                temp = Integer.valueOf(warningListener.inputDialog.getInput());
            } catch (NumberFormatException e) {
            }
            // Accepted range is 30 to 80 inclusive: 80 is saved and closes the dialog, while 29 or
            // 81 only shows the toast.
            if (temp >= 30 && temp <= 80) {
                if (viewId == R.id.threshold_cpu) {
                    prefs.putInt("KEY_WARNING_CPU", temp);
                    warningListener.settingsPresenter.viewHelper.id(R.id.threshold_cpu).text(FormatUtils.formatTemperature(temp));
                } else {
                    prefs.putInt("KEY_WARNING_BAT", temp);
                    warningListener.settingsPresenter.viewHelper.id(R.id.threshold_bat).text(FormatUtils.formatTemperature(temp));
                }
                warningListener.inputDialog.dismiss();
            } else {
                Toast.makeText(v.getContext(), R.string.set_warning_range_C, Toast.LENGTH_LONG).show();
            }
        }
    }
}
