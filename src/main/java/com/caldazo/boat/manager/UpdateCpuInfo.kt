/*
 * Stores the new temperature and frequencies, then tells each listener about both, temperature
 * first.
 */
package com.caldazo.boat.manager

suspend fun updateCpuInfo(temp: Int, freqs: List<Int>) {
    CpuInfoManager.updateTemp(temp)
    CpuInfoManager.updateFreqs(freqs)
    for (listener in CpuInfoManager.listeners()) {
        listener.onTempChanged(temp)
        listener.onFreqChanged(freqs)
    }
}
