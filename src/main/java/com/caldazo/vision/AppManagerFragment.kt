/*
 * Shows every installed app as one row, placed after a native ad row and before a footer with the
 * app total. The list is rebuilt whenever the activity-shared AppViewModel emits.
 */
package com.caldazo.vision

import android.content.res.Resources
import android.util.TypedValue
import androidx.lifecycle.ViewModelProvider
import apps.AppAdapter
import apps.AppItemTypes
import apps.AppSummary
import com.caldazo.avengers.manager.DeviceManager
import com.caldazo.walkr.base.BaseFragment
import com.caldazo.walkr.common.AdConfig
import com.caldazo.walkr.common.CommonItemTypes
import com.caldazo.walkr.presenter.PVmOwner
import com.caldazo.walkr.view.WRecyclerView
import items.ListItem
import kotlin.math.roundToInt
import viewmodel.AppViewModel

class AppManagerFragment: BaseFragment() {
    override fun createAdapter(): WRecyclerView.Adapter = AppAdapter()

    override fun initView() {
        // A PVmOwner activity provides the factory, otherwise the default one is used; either way
        // the model is shared at activity scope.
        val pvmProvider = if (activity is PVmOwner) {
            ViewModelProvider(requireActivity(), (activity as PVmOwner).getFactory())
        } else {
            ViewModelProvider(requireActivity())
        }
        val appViewModel = pvmProvider[AppViewModel::class.java]

        appViewModel.data.observe(this) {
            val viewList = mutableListOf<ListItem>()
            // ad spacing in dp, converted to pixels below
            val margin = 16f
            // Margins are converted with the system display metrics and rounded, so 16 dp becomes
            // 32 px at density 2.0; the same value is passed three times, with 0 in the second
            // slot.
            viewList.add(ListItem(CommonItemTypes.adType(), AdConfig(2, "ca-app-pub-0000000000000000/0000000000", R.layout.admob_native_ad_dark, true,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, Resources.getSystem().displayMetrics).roundToInt(), 0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, Resources.getSystem().displayMetrics).roundToInt(),
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, Resources.getSystem().displayMetrics).roundToInt())))
            DeviceManager.getInstalledApps(it).forEach { info ->
                viewList.add(ListItem(AppItemTypes.itemType(), info))
            }
            viewList.add(ListItem(CommonItemTypes.footerType(), AppSummary.total()))
            adapter.submitList(viewList)
        }
    }
}
