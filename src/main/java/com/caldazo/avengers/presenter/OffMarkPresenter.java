/*
 * Shows the off_mark overlay while the saver is disabled and hides it while it is enabled. The
 * state is re-read from DeviceHelper on each SAVE_SWITCH event, and the bus subscription lasts
 * from bindModel to onDestroy.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.DeviceHelper;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;
import de.greenrobot.event.EventBus;

public class OffMarkPresenter extends BasePresenter {

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bindModel(MarvelModel model) {
        updateOffMark();
        EventBus.getDefault().register(this);
        viewHelper.find(R.id.off_mark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Makes the mark clickable so touches stop here.
            }
        });
    }

    private void updateOffMark() {
        boolean enable = DeviceHelper.isSaverEnabled();
        // GONE rather than INVISIBLE, so the hidden overlay takes no space and receives no
        // touches.
        viewHelper.find(R.id.off_mark).setVisibility(enable ? View.GONE : View.VISIBLE);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.SAVE_SWITCH) {
            updateOffMark();
        }
    }

}
