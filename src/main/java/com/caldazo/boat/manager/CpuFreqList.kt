/*
 * Returns the CPU frequency list, or a new empty list when none is available.
 */
package com.caldazo.boat.manager

fun cpuFreqList(): List<Int> = CpuInfoManager.cpuFreqs() ?: mutableListOf()
