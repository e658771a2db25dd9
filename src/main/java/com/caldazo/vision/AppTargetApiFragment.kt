/*
 * Groups the installed apps delivered for the view model's API levels by targetSdkVersion and
 * lists the groups under a header and a chart. Each API-level emission reruns the query and the
 * grouping, then replaces the adapter's items. The chart and the rows both get the total app
 * count, and each row also gets its position in the sorted list.
 */
package com.caldazo.vision

import adapter.AppAdapter
import adapter.SpaceConfig
import adapter.ViewTypes
import android.content.pm.ApplicationInfo
import androidx.lifecycle.ViewModelProvider
import com.caldazo.avengers.manager.DeviceManager
import com.caldazo.walkr.base.BaseFragment
import com.caldazo.walkr.common.CommonViewTypes
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.view.WRecyclerView
import model.ListItem
import viewmodel.AppViewModel

class AppTargetApiFragment : BaseFragment() {

    override fun createAdapter(): WRecyclerView.ItemAdapter {
        return AppAdapter()
    }

    override fun initView() {
        val model = if (activity is PVmOwner) {
            ViewModelProvider(requireActivity(), (activity as PVmOwner).getFactory())[AppViewModel::class.java]
        } else {
            ViewModelProvider(requireActivity())[AppViewModel::class.java]
        }
        model.getApiLevels().observe(this) { apiLevels ->
            val list = mutableListOf<ListItem>()
            val apps = DeviceManager.getInstalledApps(apiLevels)
            val groups = mergeApp(apps)

            // 标题
            list.add(ListItem(ViewTypes.header(), getString(R.string.app_tip_target_api)))
            // apps.size is passed here, not groups.size, so the chart and each row can relate a
            // group to all installed apps.
            list.add(ListItem(ViewTypes.apiChart(), groups, apps.size))
            // index follows the sorted order, so 0 is the target version with the most apps.
            for ((index, group) in groups.withIndex()) {
                list.add(ListItem(ViewTypes.apiItem(), group.value, apps.size, index))
            }
            list.add(ListItem(CommonViewTypes.space(), SpaceConfig.bottomHeight()))

            getAdapter().setItems(list)
        }
    }

    /**
     * Example: four apps targeting 33 and one targeting 30 give [33 → 4 apps, 30 → 1 app]; an
     * empty input gives an empty list. Both branches add the app, and the first one only creates
     * the bucket beforehand.
     */
    private fun mergeApp(list: List<ApplicationInfo>): List<Map.Entry<Int, List<ApplicationInfo>>> {
        val apps: MutableMap<Int, ArrayList<ApplicationInfo>> = HashMap()
        for (info in list) {
            if (apps[info.targetSdkVersion] == null) {
                apps[info.targetSdkVersion] = arrayListOf()
                apps[info.targetSdkVersion]?.add(info)
            } else {
                apps[info.targetSdkVersion]?.add(info)
            }
        }
        val sortedList = apps.entries.toMutableList()
        // Sorts by descending group size; ties keep HashMap order because sortWith is stable.
        sortedList.sortWith { p1: Map.Entry<Int, List<ApplicationInfo>>, p2: Map.Entry<Int, List<ApplicationInfo>> ->
            -p1.value.size.compareTo(p2.value.size)
        }
        return sortedList
    }
}
