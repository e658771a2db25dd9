package com.caldazo.walkr.common

/** The same ad row settings as AdConfig, under the name the memory screen gives them. */
typealias AdInfo = AdConfig
