/*
 * Shows and selects the most-saving mode through a single radio. A click stores the mode and posts
 * MODE_SWITCH so every registered radio re-syncs. It then applies the mode through DeviceHelper
 * and posts POWER_SETTING_CHANGE so subscribers refresh their figures.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.DeviceHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;
import de.greenrobot.event.EventBus;

public class MostSaverPresenter extends BasePresenter {

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        updateSaverRadio();
        viewHelper.find(R.id.save_most_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseApplication.getInstance().getPreferenceStore().putString("KEY_SAVER_MODE", "SAVER_MODE_MOST");
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.MODE_SWITCH));
                DeviceHelper.applySaverMode();
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.POWER_SETTING_CHANGE));
            }
        });
        // Registered after the listener is set and unregistered in onDestroy; while registered,
        // MODE_SWITCH events from this or other presenters re-check the radio.
        EventBus.getDefault().register(this);
    }

    private void updateSaverRadio() {
        String mode = DeviceHelper.getSaverMode();
        // getSaverMode must not be null; the radio is checked only for SAVER_MODE_MOST.
        viewHelper.find(R.id.save_most_radio).setChecked(mode.equals("SAVER_MODE_MOST"));
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.MODE_SWITCH) {
            updateSaverRadio();
        }
    }

}
