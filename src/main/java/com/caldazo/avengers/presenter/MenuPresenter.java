/*
 * Wires the four menu entries. Settings and shop open fragments, while feedback and upgrade each
 * show an alert dialog whose buttons open the app market or just close the dialog. Each dialog
 * listener builds its dialog on first use and keeps it in its own field. It also passes itself in
 * as the dialog's button listener, so button clicks come back into the same onClick and are told
 * apart by view id.
 */
package com.caldazo.avengers.presenter;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.fragment.SettingFragment;
import com.caldazo.avengers.fragment.ShopFragment;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.res.R;
import com.caldazo.shared.utils.FragmentUtils;
import com.caldazo.walkr.util.MarketUtils;
import com.caldazo.walkr.view.WalkrAlertDialog;

public class MenuPresenter extends BasePresenter {

    /**
     * Hosts the fragment transactions and dialogs, and is the context used to open the market.
     */
    private FragmentActivity activity;

    public MenuPresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void bindModel(MarvelModel model) {
        viewHelper.find(R.id.menu_setting).setOnClickListener(menuClickListener);
        viewHelper.find(R.id.menu_shop).setOnClickListener(menuClickListener);
        viewHelper.find(R.id.menu_feedback).setOnClickListener(menuClickListener);
        viewHelper.find(R.id.menu_upgrade).setOnClickListener(upgradeClickListener);
    }

    /**
     * The dialog is reused across clicks, so its layout and text are set up only once.
     */
    private View.OnClickListener upgradeClickListener = new View.OnClickListener() {
        private WalkrAlertDialog dialog;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.menu_upgrade) {
                if (dialog == null) {
                    dialog = new WalkrAlertDialog(activity, R.layout.dialog_upgrade, false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setContentText(AppUtils.getUpgradeResId());
                    // Passing this routes the positive and negative buttons back into this
                    // onClick. Both branches below dismiss the dialog; the positive one first
                    // opens the market page for the package name from AppUtils.
                    dialog.setButtonListener(this);
                }
                dialog.show();
            } else if (id == R.id.alert_button_positive) {
                MarketUtils.openMarket(activity, AppUtils.getMarvelPackageName());
                dialog.dismiss();
            } else if (id == R.id.alert_button_negative) {
                dialog.dismiss();
            }
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        private WalkrAlertDialog dialog;

        @Override
        public void onClick(View v) {
            int menuId = v.getId();
            if (menuId == R.id.menu_shop) {
                // Added on top of android.R.id.content and put on the back stack, so the back key
                // pops this transaction and removes the shop fragment.
                activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ShopFragment()).addToBackStack("GooglePlayFragment").commit();
            } else if (menuId == R.id.menu_feedback) {
                if (dialog == null) {
                    dialog = new WalkrAlertDialog(activity, R.layout.dialog_rate, false);
                    dialog.setContentText(R.string.content_rate);
                    dialog.setButtonListener(this);
                }
                dialog.show();
            } else if (menuId == R.id.alert_button_positive) {
                MarketUtils.openMarket(activity, activity.getPackageName());
                dialog.dismiss();
            } else if (menuId == R.id.alert_button_negative) {
                dialog.dismiss();
            } else if (menuId == R.id.menu_setting) {
                SettingFragment settingFragment = new SettingFragment();
                String pkgName = BaseApplication.getInstance().getPackageName();
                // Extra setting options are shown only when the running package matches one of
                // three fixed names; any other package gets the plain settings screen.
                if (pkgName.equals("com.caldazo.marvel") || pkgName.equals("com.caldazo.thor")
                        || pkgName.equals("com.caldazo.hawkeye")) {
                    settingFragment.showExtraOptions();
                }
                FragmentUtils.showFragment(activity, settingFragment, "Setting");
            }
        }
    };

}
