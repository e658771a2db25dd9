package com.caldazo.walkr.common

/** An ad row's unit, layout and margins; ads are a stand-in, so nothing shows them. */
@Suppress("UNUSED_PARAMETER")
class AdConfig(
    style: Int, adUnitId: String, layout: Int, dark: Boolean,
    marginStart: Int, marginTop: Int, marginEnd: Int, marginBottom: Int
)
