/*
 * Handles the temperature-warning controls of the settings screen for SettingsPresenter, saving
 * each choice to the application's PreferenceStore. The switch saves KEY_WARNING_SWITCH and
 * expands or collapses the warning block. The three duration radios save one of three fixed
 * values, and the threshold rows open a numeric input dialog whose confirm handling is passed to
 * InputConfirmListener.
 */
package com.caldazo.avengers.presenter;

import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.ui.res.R;
import com.caldazo.walkr.view.ExpandableLayout;
import com.caldazo.walkr.view.InputDialog;

class WarningListener implements View.OnClickListener {
    final SettingsPresenter settingsPresenter;
    /**
     * Created on the first threshold click and reused afterwards; package-visible so
     * InputConfirmListener can read its input and dismiss it.
     */
    InputDialog inputDialog;

    WarningListener(SettingsPresenter settingsPresenter) {
        this.settingsPresenter = settingsPresenter;
    }

    @Override
    public void onClick(View v) {
        PreferenceStore preferenceStore = BaseApplication.getInstance().getPreferenceStore();
        int id = v.getId();
        if (id == R.id.switch_warning) {
            boolean enable = ((CheckBox) v).isChecked();
            preferenceStore.putBoolean("KEY_WARNING_SWITCH", enable);
            ExpandableLayout expandableLayout = (ExpandableLayout) settingsPresenter.viewHelper.id(R.id.warning_container).view();
            if (enable) {
                expandableLayout.expand();
            } else {
                expandableLayout.collapse();
            }
        } else if (id == R.id.radiao_5) {
            // The radios are made exclusive by hand before the duration is saved.
            settingsPresenter.viewHelper.find(R.id.radiao_5).checked(true);
            settingsPresenter.viewHelper.find(R.id.radiao_10).checked(false);
            settingsPresenter.viewHelper.find(R.id.radiao_15).checked(false);
            preferenceStore.putInt("KEY_WARNING_DURATION", 300000);
        } else if (id == R.id.radiao_10) {
            settingsPresenter.viewHelper.find(R.id.radiao_5).checked(false);
            settingsPresenter.viewHelper.find(R.id.radiao_10).checked(true);
            settingsPresenter.viewHelper.find(R.id.radiao_15).checked(false);
            preferenceStore.putInt("KEY_WARNING_DURATION", 600000);
        } else if (id == R.id.radiao_15) {
            settingsPresenter.viewHelper.find(R.id.radiao_5).checked(false);
            settingsPresenter.viewHelper.find(R.id.radiao_10).checked(false);
            settingsPresenter.viewHelper.find(R.id.radiao_15).checked(true);
            preferenceStore.putInt("KEY_WARNING_DURATION", 900000);
        } else if (id == R.id.threshold_cpu || id == R.id.threshold_bat) {
            // Built with the settings item's context; the title and numeric input mode are set
            // only this once.
            if (inputDialog == null) {
                inputDialog = new InputDialog(settingsPresenter.itemView.getContext(), R.layout.dialog_input);
                inputDialog.setTitle(R.string.set_warning_range_C);
                inputDialog.setInputMode(InputType.TYPE_CLASS_NUMBER);
            }
            // A new listener on each opening binds the clicked row id, so confirming writes the
            // threshold of the row that opened the dialog, not the row from an earlier opening.
            inputDialog.setButtonListener(new InputConfirmListener(this, id, preferenceStore));
            // Clears the previous entry, so confirming without typing parses as invalid and shows
            // the range toast.
            inputDialog.setInput("");
            inputDialog.show();
        }
    }
}
