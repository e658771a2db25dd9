/*
 * Opens a dialog when the bound view is clicked; the positive button opens the market page for a
 * fixed package name, and either button closes the dialog.
 */
package com.caldazo.avengers.presenter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.res.R;
import com.caldazo.walkr.util.MarketUtils;
import com.caldazo.walkr.view.WalkrAlertDialog;

public class UltimateDialogPresenter extends BasePresenter {

    private WalkrAlertDialog ultimateDialog;

    @Override
    protected void bindModel(MarvelModel model) {
        viewHelper.setOnClickListener(openDialogListener);
    }

    private View.OnClickListener openDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is created once, on the first click, with the activity BaseApplication
            // returns at that moment, and is reused for later clicks.
            if (ultimateDialog == null) {
                FragmentActivity activity = BaseApplication.getInstance().getActivity();
                ultimateDialog = new WalkrAlertDialog(activity, R.layout.dialog_ultimate, false);
                ultimateDialog.setCanceledOnTouchOutside(false);
                // Button clicks go to dialogClickListener, which tells the two buttons apart by
                // view id.
                ultimateDialog.setButtonListener(dialogClickListener);
            }
            ultimateDialog.show();
        }
    };

    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.alert_button_positive) {
                MarketUtils.openMarket(BaseApplication.getInstance().getActivity(), "com.caldazo.marvel");
                ultimateDialog.dismiss();
            } else if (v.getId() == R.id.alert_button_negative) {
                ultimateDialog.dismiss();
            }
        }
    };
}
