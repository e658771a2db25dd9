/*
 * Binds three checkbox switches to boolean preferences. bindModel sets each box from
 * DeviceHelper's current flags and attaches one shared listener. On a click, the listener writes
 * the box's new state into the PreferenceStore under a key chosen by view id.
 */
package com.caldazo.avengers.presenter;

import android.view.View;
import android.widget.CheckBox;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.avengers.helper.DeviceHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

public class ProcessSettingPresenter extends BasePresenter {

    private View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Fetched on each click rather than kept in a field.
            PreferenceStore preferenceStore = BaseApplication.getInstance().getPreferenceStore();
            if (v.getId() == R.id.kill_process_switch) {
                // A CheckBox toggles itself before its click listener runs, so isChecked() gives
                // the value the user just chose; the cast requires these ids to be CheckBoxes.
                preferenceStore.putBoolean("AUTO_KILL_PROCESS", ((CheckBox) v).isChecked());
            } else if (v.getId() == R.id.enter_saver_switch) {
                preferenceStore.putBoolean("AUTO_ENTER_SAVER", ((CheckBox) v).isChecked());
            } else if (v.getId() == R.id.close_wifi_switch) {
                preferenceStore.putBoolean("AUTO_CLOSE_WIFI", ((CheckBox) v).isChecked());
            }
        }
    };

    @Override
    protected void bindModel(MarvelModel model) {
        // Sets the checked state before the listener is attached below.
        viewHelper.id(R.id.kill_process_switch).checked(DeviceHelper.isAutoKillProcessEnabled());
        viewHelper.id(R.id.enter_saver_switch).checked(DeviceHelper.isAutoEnterSaverEnabled());
        viewHelper.id(R.id.close_wifi_switch).checked(DeviceHelper.isAutoCloseWifiEnabled());

        viewHelper.id(R.id.kill_process_switch).clicked(settingClickListener);
        viewHelper.id(R.id.enter_saver_switch).clicked(settingClickListener);
        viewHelper.id(R.id.close_wifi_switch).clicked(settingClickListener);
    }
}
