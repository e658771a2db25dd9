/*
 * Lists installed apps grouped by the category DeviceManager reports for each package. Each time
 * the shared AppViewModel emits, the apps are fetched, then grouped and sorted by mergeApp. The
 * adapter then receives a tip row, one summary row holding all groups, one row per group and a
 * footer.
 */
package com.caldazo.vision

import android.content.pm.ApplicationInfo
import androidx.lifecycle.ViewModelProvider
import apps.AppAdapter
import apps.AppItemTypes
import apps.AppSummary
import com.caldazo.avengers.app.presenter.AppGroup
import com.caldazo.avengers.manager.DeviceManager
import com.caldazo.walkr.base.BaseFragment
import com.caldazo.walkr.common.CommonItemTypes
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.view.WRecyclerView
import items.ListItem
import viewmodel.AppViewModel

class AppInstallerFragment: BaseFragment() {
    override fun createAdapter(): WRecyclerView.Adapter = AppAdapter()

    override fun initView() {
        // The model is scoped to the activity, so fragments under the same activity share one
        // AppViewModel; a PVmOwner activity supplies its own factory.
        val pvmProvider = if (activity is PVmOwner) {
            ViewModelProvider(requireActivity(), (activity as PVmOwner).getFactory())
        } else {
            ViewModelProvider(requireActivity())
        }
        val appViewModel = pvmProvider[AppViewModel::class.java]

        appViewModel.data.observe(this) {
            val viewList = mutableListOf<ListItem>()
            val appList = DeviceManager.getInstalledApps(it)
            val groups = mergeApp(appList)
            viewList.add(ListItem(AppItemTypes.tipType(), getString(R.string.app_tip_installer)))
            viewList.add(ListItem(AppItemTypes.installerGroupType(), groups))
            groups.onEach { appGroup ->
                viewList.add(ListItem(AppItemTypes.installerItemType(), appGroup))
            }
            viewList.add(ListItem(CommonItemTypes.footerType(), AppSummary.total()))
            adapter.submitList(viewList)
        }
    }

    /**
     * Every group also carries the total app count, so a group's size over the total gives its
     * share; e.g. 5 apps, 3 in one category and 2 with none, yield groups of 3 and 2, each with
     * total 5.
     */
    private fun mergeApp(appList: List<ApplicationInfo>): List<AppGroup> {
        val categoryMap = HashMap<String, MutableList<ApplicationInfo>>()
        appList.forEach {
            val category = DeviceManager.findCategory(it.packageName)
            if (category != null) {
                if (categoryMap[category] == null) categoryMap[category] = mutableListOf()
                categoryMap[category]?.add(it)
            } else {
                // apps without a known installer are collected under "unknown"
                if (categoryMap["unknown"] == null) categoryMap["unknown"] = mutableListOf()
                categoryMap["unknown"]?.add(it)
            }
        }
        val result = mutableListOf<AppGroup>()
        categoryMap.entries.forEach { entry ->
            val group = if (entry.key == "unknown") AppGroup("", entry.value, appList.size, 0)
            else AppGroup(entry.key, entry.value, appList.size, 0)
            result.add(group)
        }
        // Largest groups come first, and each group is told its position; groups of equal size
        // keep HashMap iteration order, which is not defined.
        val sorted = result.sortedByDescending { g -> g.apps.size }
        sorted.forEachIndexed { index, appGroup ->
            appGroup.setIndex(index)
        }
        return sorted
    }
}
