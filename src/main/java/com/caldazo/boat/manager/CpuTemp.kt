/*
 * Exposes the CPU temperature from CpuInfoManager as a top-level function.
 */
package com.caldazo.boat.manager

fun cpuTemp(): Int = CpuInfoManager.cpuTemp()
