/*
 * CPU mini widget: each update draws RemoteViewHelper's CPU mini views with CpuInfoManager's
 * stored temperature, which starts at -1000.
 */
package com.caldazo.avengers.service

import android.content.Context
import com.caldazo.avengers.helper.RemoteViewHelper
import com.caldazo.boat.manager.CpuInfoManager

class WidgetCpuMini : RemoteViewWidget("KEY_WIDGET_CPU_MINI") {
    override suspend fun buildViews(context: Context) = RemoteViewHelper.buildRemoteCpuMini(context, CpuInfoManager.cpuTemp())
}
