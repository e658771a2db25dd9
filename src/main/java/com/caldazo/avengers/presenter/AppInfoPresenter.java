/*
 * Binds an installed-app row, showing the icon, name, version and size of the AppInfo held in the
 * model's data, and wires an uninstall button.
 */
package com.caldazo.avengers.presenter;

import android.view.View;

import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;
import com.caldazo.resources.R;
public class AppInfoPresenter extends BasePresenter {

    private MarvelModel.AppInfo appInfo;

    @Override
    protected void bindModel(MarvelModel marvelModel) {
        appInfo = (MarvelModel.AppInfo) marvelModel.data;
        viewHelper.find(R.id.app_icon).setImageDrawable(appInfo.icon);
        viewHelper.find(R.id.app_name).setText(appInfo.name);
        viewHelper.find(R.id.app_version).setText(appInfo.version);
        viewHelper.find(R.id.uninstall).setOnClickListener(uninstallListener);
        // A size of 0 or less hides the label instead of showing zero bytes.
        if (appInfo.size > 0) {
            viewHelper.find(R.id.app_size).setVisibility(View.VISIBLE);
            viewHelper.find(R.id.app_size).setText(FormatUtils.formatBytes(appInfo.size));
        } else {
            viewHelper.find(R.id.app_size).setVisibility(View.GONE);
        }
    }

    /**
     * The listener reads the appInfo field at click time. On a recycled holder it therefore
     * uninstalls the package bound most recently, not the one bound when the listener was created.
     */
    private View.OnClickListener uninstallListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.uninstallPackage(view.getContext(), appInfo.packageName);
        }
    };
}
