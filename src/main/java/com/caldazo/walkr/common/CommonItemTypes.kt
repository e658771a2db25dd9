package com.caldazo.walkr.common

import apps.AppSummary
import com.caldazo.res.R

/** The ad row and the apps lists' footer, which counts the apps of the list above it. */
object CommonItemTypes {
    private val footer = CommonItems.textType { view, item ->
        CommonItems.show(view, view.context.getString(R.string.app_total, (item.data as AppSummary).count))
    }

    fun adType() = CommonItems.ad()

    fun footerType() = footer
}
