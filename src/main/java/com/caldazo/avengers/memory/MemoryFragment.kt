/*
 * Builds the memory screen as a flat list of Items for MemoryAdapter. The list holds an optional
 * ad row, memory usage and info sections, one row per cached app with dividers between them, and
 * bottom spacing. loadData rebuilds the whole list in a lifecycleScope coroutine and replaces the
 * adapter data. It runs on every onResume and whenever a "permission_request" Event arrives over
 * EventBus, which is registered in registerEvents and unregistered in onDestroy.
 */
package com.caldazo.avengers.memory

import android.content.res.Resources
import android.util.TypedValue
import androidx.lifecycle.lifecycleScope
import com.caldazo.avengers.manager.DeviceManager
import com.caldazo.walkr.base.BaseFragment
import com.caldazo.walkr.common.AdInfo
import com.caldazo.walkr.common.CommonItems
import com.caldazo.walkr.view.WRecyclerView
import de.greenrobot.event.EventBus
import helper.ItemFactory
import helper.MemoryAdapter
import helper.SpaceFactory
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import model.Event
import model.Item
import res.R
class MemoryFragment : BaseFragment() {

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the memory figures and app cache rows. Apart from
        // the permission event, nothing else re-runs loadData.
        loadData()
    }

    override fun createAdapter(): WRecyclerView.Adapter {
        return MemoryAdapter()
    }

    override fun registerEvents() {
        // This must stay paired with the unregister in onDestroy. EventBus keeps a reference to every
        // registered subscriber.
        EventBus.getDefault().register(this)
    }

    override fun loadData() {
        lifecycleScope.launch {
            // The order of adds into data is the display order. The list is finished before
            // setData, so the adapter gets one full replacement rather than partial updates.
            val data = mutableListOf<Item>()

            // The ad item is only shown in this app variant
            if (context?.packageName == "com.example.captain") {
                // AdInfo receives pixel sizes converted from dp with the system display metrics.
                // For example, at density 2.0, 16dp becomes 32px and 8dp becomes 16px.
                data.add(
                    Item(
                        factory = CommonItems.ad(),
                        `data` = AdInfo(
                            2,
                            "YOUR_AD_UNIT_ID",
                            R.layout.itemAd,
                            true,
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                16f,
                                Resources.getSystem().displayMetrics
                            ).roundToInt(),
                            0,
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                16f,
                                Resources.getSystem().displayMetrics
                            ).roundToInt(),
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                8f,
                                Resources.getSystem().displayMetrics
                            ).roundToInt()
                        )
                    )
                )
            }

            data.add(Item(ItemFactory.header(), getString(R.string.memory)))
            data.add(Item(ItemFactory.memoryUsage()))
            // The detail row's click launches its own coroutine because showDeviceInfoSheet is a
            // suspend function.
            data.add(Item(ItemFactory.textAction(), getString(R.string.memoryDetail)) { lifecycleScope.launch { showDeviceInfoSheet() } })
            // Space height is 16dp rounded to whole pixels with roundToInt. At density 2.75, 16 ×
            // 2.75 gives 44px.
            data.add(Item(CommonItems.space(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).roundToInt()))
            data.add(Item(ItemFactory.memoryInfo()))

            // Each returned entry becomes one appCache row followed by a divider. An empty result
            // leaves only the header and the space below it.
            val apps = DeviceManager.loadAppCaches()
            data.add(Item(ItemFactory.header(), getString(R.string.appCache)))
            data.add(Item(CommonItems.space(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).roundToInt()))
            apps.forEach {
                data.add(Item(ItemFactory.appCache(), it))
                // The divider gets three dp sizes (8, 66 and 16), converted to pixels the same way
                // as the spaces.
                data.add(
                    Item(
                        ItemFactory.divider(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, Resources.getSystem().displayMetrics).roundToInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66f, Resources.getSystem().displayMetrics).roundToInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, Resources.getSystem().displayMetrics).roundToInt()
                    )
                )
            }
            // Drop the divider after the last app
            if (apps.isNotEmpty()) {
                // Each app adds its divider last, so with at least one app the final element is a
                // divider. The guard stops removeLast from dropping the 16dp space when there are
                // no apps.
                data.removeLast()
            }

            data.add(Item(CommonItems.space(), SpaceFactory.bottomSpace()))

            getAdapter().setData(data)
        }
    }

    /**
     * EventBus delivers to methods named onEventMainThread on the main thread. Every Event arrives
     * here, but only the "permission_request" type rebuilds the list.
     */
    fun onEventMainThread(event: Event) {
        if (event.type == "permission_request") {
            loadData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
