/*
 * Lists installed apps, each with a selected flag taken from the stored clean whitelist. loadData
 * first shows a header and a loading row, then runs whitelistTask. The task's onPostExecute
 * switches the adapter's view type and passes one row per app to addItems.
 */
package com.caldazo.avengers.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WhistListFragment extends ListFragment {
    /**
     * Held in a field as a single AsyncTask instance. An AsyncTask can be executed at most once,
     * so loadData can start it only once per fragment instance.
     */
    private AsyncTask<Void, Void, List<MarvelModel>> whitelistTask = new AsyncTask<Void, Void, List<MarvelModel>>() {
        @Override
        protected List<MarvelModel> doInBackground(Void... voids) {
            List<MarvelModel> models = new ArrayList<>();
            Context context = getActivity();
            // With no activity, no apps are read and the task posts an empty list.
            if (context != null) {
                Set<String> selections = BaseApplication.getInstance().getPreferenceStore().getStringSet("KEY_CLEAN_WHITELIST");
                PackageManager pm = context.getPackageManager();
                for (PackageInfo packageInfo : AppUtils.getInstalledApps(context, PackageManager.GET_ACTIVITIES)) {
                    MarvelModel.AppInfo appInfo = new MarvelModel.AppInfo();
                    appInfo.icon = packageInfo.applicationInfo.loadIcon(pm);
                    appInfo.name = packageInfo.applicationInfo.loadLabel(pm).toString();
                    appInfo.packageName = packageInfo.packageName;
                    // An app is shown as selected when its package name is in the stored set under
                    // KEY_CLEAN_WHITELIST.
                    appInfo.selected = selections.contains(packageInfo.packageName);
                    MarvelModel model = new MarvelModel(MarvelModel.ModelType.RAM_WHITELIST_ITEM);
                    model.data = appInfo;
                    models.add(model);
                }
            }
            return models;
        }

        @Override
        protected void onPostExecute(List<MarvelModel> models) {
            adapter.setViewType(1);
            adapter.addItems(models);
        }
    };

    @Override
    protected void loadData() {
        List<MarvelModel> allItems = new ArrayList<>();
        allItems.add(new MarvelModel(MarvelModel.ModelType.RAM_WHITELIST_HEADER));
        allItems.add(new MarvelModel(MarvelModel.ModelType.COMMON_LOADING));
        adapter.setItems(allItems);

        AppUtils.executeAsync(whitelistTask, new Void[0]);
    }
}
