package com.caldazo.walkr.common

/** An ad row's unit, layout and margins; ads are a stand-in, so nothing reads them. */
class AdConfig(
    val style: Int, val adUnitId: String, val layout: Int, val dark: Boolean,
    val marginStart: Int, val marginTop: Int, val marginEnd: Int, val marginBottom: Int
)
