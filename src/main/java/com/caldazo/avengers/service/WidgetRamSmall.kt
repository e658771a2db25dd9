/*
 * RAM small widget: each update draws RemoteViewHelper's RAM small views with the percent that
 * MemInfoManager.ramPercent gives at that moment.
 */
package com.caldazo.avengers.service

import android.content.Context
import com.caldazo.avengers.helper.RemoteViewHelper
import com.caldazo.boat.manager.MemInfoManager

class WidgetRamSmall : RemoteViewWidget("KEY_WIDGET_RAM_SMALL") {
    override suspend fun buildViews(context: Context) = RemoteViewHelper.buildRemoteRamSmall(context, MemInfoManager.ramPercent())
}
