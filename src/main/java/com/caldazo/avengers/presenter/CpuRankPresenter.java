/*
 * Fills one row with the icon, label and temperature of the app named by
 * model.summary.packageName, looked up through the PackageManager.
 */
package com.caldazo.avengers.presenter;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.resources.R;
public class CpuRankPresenter extends BasePresenter {
    @Override
    protected void bindModel(MarvelModel model) {
        try {
            PackageManager pm = BaseApplication.getInstance().getBaseContext().getPackageManager();
            // If the package is not found, NameNotFoundException is thrown here, before any view
            // is set, so all four views stay as they were.
            ApplicationInfo appInfo = pm.getApplicationInfo(model.summary.packageName, PackageManager.GET_META_DATA);
            viewHelper.findHolder(R.id.app_icon).setImageDrawable(appInfo.loadIcon(pm));
            viewHelper.findHolder(R.id.app_name).setText(appInfo.loadLabel(pm));
            viewHelper.findHolder(R.id.cpu_temp).setText(FormatUtils.formatTemperature(model.summary.temp));
            // The same temperature value drives both the text and the progress bar.
            viewHelper.findHolder(R.id.cpu_temp_progress).setProgress(model.summary.temp);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
