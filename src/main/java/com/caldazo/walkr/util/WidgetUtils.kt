package com.caldazo.walkr.util

import android.content.Context
import android.widget.RemoteViews
import com.caldazo.avengers.helper.PromptHelper

/** PromptHelper.updateWidget under the name NotifyHelper calls it by. */
object WidgetUtils {
    fun updateWidget(context: Context, views: RemoteViews, provider: Class<*>) =
        PromptHelper.updateWidget(context, views, provider)
}
