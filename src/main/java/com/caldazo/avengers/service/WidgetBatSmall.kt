/*
 * Battery small widget: each update draws RemoteViewHelper's battery small views and passes no
 * reading from here.
 */
package com.caldazo.avengers.service

import android.content.Context
import com.caldazo.avengers.helper.RemoteViewHelper

class WidgetBatSmall : RemoteViewWidget("KEY_WIDGET_BAT_SMALL") {
    override suspend fun buildViews(context: Context) = RemoteViewHelper.buildRemoteBatSmall(context)
}
