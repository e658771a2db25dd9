/*
 * Suspending MemoryFragment extension that shows DeviceManager device info in a SheetTextInfo
 * dialog.
 */
package com.caldazo.avengers.memory

import com.caldazo.avengers.manager.DeviceManager
import com.caldazo.avengers.sheet.SheetTextInfo

suspend fun MemoryFragment.showDeviceInfoSheet() {
    val dialog = SheetTextInfo(requireContext(), DeviceManager.loadDeviceInfo())
    dialog.show(requireActivity())
}
