/*
 * Groups installed apps by their minSdkVersion and lists the groups by size. On each AppViewModel
 * emission the list holds a tip, a summary row over all groups, one row per group carrying the
 * total count and its rank, and a footer.
 */
package com.caldazo.vision

import android.content.pm.ApplicationInfo
import androidx.lifecycle.ViewModelProvider
import apps.AppAdapter
import apps.AppItemTypes
import apps.AppSummary
import com.caldazo.avengers.manager.DeviceManager
import com.caldazo.walkr.base.BaseFragment
import com.caldazo.walkr.common.CommonItemTypes
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.view.WRecyclerView
import items.ListItem
import viewmodel.AppViewModel

class AppMinimumApiFragment: BaseFragment() {
    override fun createAdapter(): WRecyclerView.Adapter = AppAdapter()

    override fun initView() {
        val pvmProvider = if (activity is PVmOwner) {
            ViewModelProvider(requireActivity(), (activity as PVmOwner).getFactory())
        } else {
            ViewModelProvider(requireActivity())
        }
        val appViewModel = pvmProvider[AppViewModel::class.java]

        appViewModel.data.observe(this) {
            val viewList = mutableListOf<ListItem>()
            val appList = DeviceManager.getInstalledApps(it)
            val list = mergeApp(appList)
            viewList.add(ListItem(AppItemTypes.tipType(), getString(R.string.app_tip_min_api)))
            viewList.add(ListItem(AppItemTypes.minApiGroupType(), list, appList.size))
            // Each row gets its bucket's apps, the total app count and its rank in the size-sorted
            // order.
            list.forEachIndexed { index, entry ->
                viewList.add(ListItem(AppItemTypes.minApiItemType(), entry.value, appList.size, index))
            }
            viewList.add(ListItem(CommonItemTypes.footerType(), AppSummary.total()))

            adapter.submitList(viewList)
        }
    }

    /**
     * Apps are bucketed under their minimum API level, and buckets are sorted largest first; e.g.
     * levels 21, 21 and 26 give [21→2 apps, 26→1 app], and buckets of equal size keep HashMap
     * order.
     */
    private fun mergeApp(list: List<ApplicationInfo>): List<MutableMap.MutableEntry<Int, MutableList<ApplicationInfo>>> {
        val group = HashMap<Int, MutableList<ApplicationInfo>>()
        list.forEach {
            if (group[it.minSdkVersion] == null) group[it.minSdkVersion] = mutableListOf()
            group[it.minSdkVersion]?.add(it)
        }
        return group.entries.sortedByDescending { it.value.size }
    }
}
