/*
 * CPU small widget: each update draws RemoteViewHelper's CPU small views with CpuInfoManager's
 * stored temperature, which starts at -1000.
 */
package com.caldazo.avengers.service

import android.content.Context
import com.caldazo.avengers.helper.RemoteViewHelper
import com.caldazo.boat.manager.CpuInfoManager

class WidgetCpuSmall : RemoteViewWidget("KEY_WIDGET_CPU_SMALL") {
    override suspend fun buildViews(context: Context) = RemoteViewHelper.buildRemoteCpuSmall(context, CpuInfoManager.cpuTemp())
}
