/*
 * RAM mini widget: each update draws RemoteViewHelper's RAM mini views with the percent that
 * MemInfoManager.ramPercent gives at that moment.
 */
package com.caldazo.avengers.service

import android.content.Context
import com.caldazo.avengers.helper.RemoteViewHelper
import com.caldazo.boat.manager.MemInfoManager

class WidgetRamMini : RemoteViewWidget("KEY_WIDGET_RAM_MINI") {
    override suspend fun buildViews(context: Context) = RemoteViewHelper.buildRemoteRamMini(context, MemInfoManager.ramPercent())
}
