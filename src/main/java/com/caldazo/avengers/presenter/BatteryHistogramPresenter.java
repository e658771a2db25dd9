/*
 * Shows live battery state in a level gauge and text fields. bindModel wires the "more" button,
 * fills the views once from the model's snapshot, then subscribes to BatteryManager updates and to
 * the default EventBus. Both live paths end in updateBattery, which redraws the percent, remaining
 * time and temperature. onDestroy drops both subscriptions, so it pairs with bindModel.
 */
package com.caldazo.avengers.presenter;

import static com.caldazo.avengers.helper.FormatUtils.formatMinutes;
import static com.caldazo.avengers.helper.FormatUtils.formatTemperature;

import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.DeviceHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.model.MarvelModel.BatteryInfo;
import com.caldazo.avengers.utils.SystemSettingsUtils;
import com.caldazo.avengers.view.MathLevelView;
import com.caldazo.res.R;

import de.greenrobot.event.EventBus;

public class BatteryHistogramPresenter extends BasePresenter {

    /**
     * Only onUpdate redraws; onRecord is empty, so recorded samples leave this view unchanged.
     */
    private BatteryManager.BatteryListener batteryListener = new BatteryManager.BatteryListener() {
        @Override
        public void onUpdate(BatteryInfo info) {
            updateBattery(info);
        }

        @Override
        public void onRecord(BatteryInfo info) {
        }
    };

    private void updateBattery(BatteryInfo info) {
        // Truncates rather than rounds: a percent of 0.987 gives 98.7 and then 98.
        int percent = (int) (info.percent * 100);
        ((MathLevelView) viewHelper.find(R.id.histogram_content).getView()).setPercent(percent);

        // plugged in: show time until full, otherwise time until empty
        if (info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC ||
                info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB ||
                info.plugged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            viewHelper.find(R.id.bat_remain).text(formatMinutes(DeviceHelper.getChargeRemainMinutes()));
            viewHelper.find(R.id.bat_remain_title).text(R.string.bat_info_charge);
        } else {
            // Any other plugged value, including the unplugged state, lands here and shows the
            // discharge estimate.
            viewHelper.find(R.id.bat_remain).text(formatMinutes(DeviceHelper.getDischargeRemainMinutes()));
            viewHelper.find(R.id.bat_remain_title).text(R.string.bat_info_remain);
        }
        // Uses the same truncated integer as the gauge, so the label and the gauge always agree.
        viewHelper.find(R.id.histogram_percent).text(String.valueOf(percent) + "%");
        viewHelper.find(R.id.bat_temp).text(formatTemperature(info.temperature));
    }

    @Override
    protected void onDestroy() {
        // Mirrors the listener added in bindModel; without it this presenter would keep receiving
        // battery updates after destroy.
        BaseApplication.getInstance().getBatteryManager().removeListener(batteryListener);

        // Matches the register call in bindModel.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        viewHelper.find(R.id.more).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemSettingsUtils.openPowerUsageSettings(BaseApplication.getInstance().getApplicationContext());
            }
        });

        updateBattery(model.batteryInfo);

        // Added after the first updateBattery, so the views are already filled when the first
        // callback arrives.
        BaseApplication.getInstance().getBatteryManager().addListener(batteryListener);

        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers events to methods named onEventMainThread on the main thread, so the view
     * updates here run on the UI thread. Only POWER_SETTING_CHANGE triggers a fresh
     * readBatteryInfo; other event types are ignored.
     */
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.POWER_SETTING_CHANGE) {
            updateBattery(BatteryManager.readBatteryInfo());
        }
    }
}
