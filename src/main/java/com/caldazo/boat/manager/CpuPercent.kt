/*
 * Exposes the CPU usage percentage from CpuInfoManager as a top-level function.
 */
package com.caldazo.boat.manager

fun cpuPercent(): Int = CpuInfoManager.cpuPercent()
