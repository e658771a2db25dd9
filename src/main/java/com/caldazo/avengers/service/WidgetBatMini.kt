/*
 * Battery mini widget: each update draws RemoteViewHelper's battery mini views and passes no
 * reading from here.
 */
package com.caldazo.avengers.service

import android.content.Context
import com.caldazo.avengers.helper.RemoteViewHelper

class WidgetBatMini : RemoteViewWidget("KEY_WIDGET_BAT_MINI") {
    override suspend fun buildViews(context: Context) = RemoteViewHelper.buildRemoteBatMini(context)
}
