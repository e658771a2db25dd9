package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.manager.CleanManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;

/**
 * The app caches the cleaner found, and the clean action: a tap cleans after a scan and scans
 * otherwise. The figure follows the cleaner's callbacks.
 */
public class CleanListPresenter extends BasePresenter {
    private final CleanManager.CleanCallback callback = new CleanManager.CleanCallback() {
        @Override
        public void onChanged(long size) {
            showState(size);
        }
    };

    @Override
    protected void bindModel(MarvelModel model) {
        // On the action card the clean part takes the place of the boost part.
        rootView.findViewById(R.id.clean_container).setVisibility(View.VISIBLE);
        View boostPart = rootView.findViewById(R.id.boost_container);
        if (boostPart != null) {
            boostPart.setVisibility(View.GONE);
        }
        final CleanManager cleanManager = BaseApplication.getInstance().getCleanManager();
        cleanManager.addCallback(callback);
        showState(CleanManager.Companion.getTotalSize());
        viewHelper.find(R.id.button_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHelper.find(R.id.button_clean).setEnabled(false);
                if (CleanManager.Companion.getState() == CleanManager.State.SCANNED) {
                    cleanManager.startClean();
                } else {
                    cleanManager.refresh();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().getCleanManager().removeCallback(callback);
    }

    private void showState(long size) {
        CleanManager.State state = CleanManager.Companion.getState();
        boolean busy = state == CleanManager.State.SCANNING || state == CleanManager.State.CLEANING;
        int title = busy ? R.string.clean_scanning : state == CleanManager.State.CLEANED ? R.string.clean_done : R.string.clean_title;
        viewHelper.find(R.id.clean_title).setText(title);
        // After a clean the card shows what the clean freed.
        viewHelper.find(R.id.clean_size).setText(FormatUtils.formatBytes(state == CleanManager.State.CLEANED ? CleanManager.Companion.getCleanedSize() : size));
        viewHelper.find(R.id.button_clean).setEnabled(!busy);
    }
}
