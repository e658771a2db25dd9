/*
 * Returns the CPU frequency at an index, or -1000 when no frequency list exists.
 */
package com.caldazo.boat.manager

fun cpuFreqAt(index: Int): Int = CpuInfoManager.cpuFreqs()?.get(index) ?: -1000
