/*
 * Groups the installed apps delivered for the view model's API levels by category and shows them
 * as a header, a group chart, one row per group and a bottom spacer. initView looks up the
 * activity-scoped AppViewModel and observes its API levels. Every emission rebuilds the whole item
 * list through mergeApp and hands it to the adapter. mergeApp owns the grouping, the ordering and
 * the group indices.
 */
package com.caldazo.vision

import adapter.AppAdapter
import adapter.SpaceConfig
import adapter.ViewTypes
import android.content.pm.ApplicationInfo
import androidx.lifecycle.ViewModelProvider
import com.caldazo.avengers.app.presenter.AppGroup
import com.caldazo.avengers.manager.DeviceManager
import com.caldazo.walkr.base.BaseFragment
import com.caldazo.walkr.common.CommonViewTypes
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.view.WRecyclerView
import model.ListItem
import viewmodel.AppViewModel

class AppSignatureFragment : BaseFragment() {

    override fun createAdapter(): WRecyclerView.ItemAdapter {
        return AppAdapter()
    }

    override fun initView() {
        // Uses the activity's own factory when it provides one and the default factory otherwise;
        // both scope the view model to the activity, so fragments in that activity share the same
        // instance.
        val model = if (activity is PVmOwner) {
            ViewModelProvider(requireActivity(), (activity as PVmOwner).getFactory())[AppViewModel::class.java]
        } else {
            ViewModelProvider(requireActivity())[AppViewModel::class.java]
        }
        // The fragment is the lifecycle owner, so updates arrive only while it is active, and each
        // new list fully replaces the previous one.
        model.getApiLevels().observe(this) { apiLevels ->
            val list = mutableListOf<ListItem>()
            val apps = DeviceManager.getInstalledApps(apiLevels)
            val groups = mergeApp(apps)

            // 标题
            list.add(ListItem(ViewTypes.header(), getString(R.string.app_tip_signature)))
            list.add(ListItem(ViewTypes.groupChart(), groups))
            for (group in groups) {
                list.add(ListItem(ViewTypes.groupItem(), group))
            }
            list.add(ListItem(CommonViewTypes.space(), SpaceConfig.bottomHeight()))

            getAdapter().setItems(list)
        }
    }

    /**
     * Buckets apps by DeviceManager.getCategory, sends apps with a null category to "unknown",
     * then sorts the groups largest first. Example: three apps in one category and two
     * uncategorized apps give [that category (3), "unknown" (2)] with indices 0 and 1. Each group
     * also receives the total app count.
     */
    private fun mergeApp(list: List<ApplicationInfo>): List<AppGroup> {
        val map = HashMap<String, ArrayList<ApplicationInfo>>()
        for (info in list) {
            val category = DeviceManager.getCategory(info.packageName)
            if (category != null) {
                if (map[category] == null) {
                    map[category] = ArrayList()
                }
                // add returns a Boolean, so this is non-null once the bucket exists, and
                // categorized apps always skip the "unknown" branch below.
                if (map[category]?.add(info) != null) {
                    continue
                }
            }

            if (map["unknown"] == null) {
                map["unknown"] = ArrayList()
            }
            map["unknown"]?.add(info)
        }
        val apps: MutableList<AppGroup> = ArrayList()
        for ((key, value) in map) {
            apps.add(AppGroup(key, value, list.size, 0))
        }
        // The negated comparison sorts by descending size; sortWith is stable, so groups of equal
        // size keep HashMap iteration order.
        apps.sortWith { p1: AppGroup, p2: AppGroup ->
            -p1.apps.size.compareTo(p2.apps.size)
        }
        // index is assigned after sorting so that it matches each group's position in the returned
        // list.
        var i = 0
        for (group in apps) {
            group.index = i
            i++
        }
        return apps
    }
}
