package com.caldazo.boat.manager

import com.caldazo.avengers.manager.CpuManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The CPU readings of the Kotlin version's screens: each tick reads what CpuManager reads (the
 * temperature and each core's frequency from /sys) and hands them on through updateCpuInfo, on the
 * main thread, since the listeners set views.
 */
object CpuInfoManager : BaseManager() {

    interface CpuInfoListener {
        fun onTempChanged(cpuTemp: Int)
        fun onFreqChanged(freqCurs: List<Int>)
    }

    private val listeners: MutableList<CpuInfoListener> = ArrayList()
    private var temp = -1000
    private var freqs: List<Int>? = null
    private var name = ""
    private var cooled = false

    override suspend fun update() {
        val temp = CpuManager.getTemperature()
        val freqs = CpuManager.getCpuFreqs()
        withContext(Dispatchers.Main) { updateCpuInfo(temp, freqs) }
    }

    fun cpuFreqs(): List<Int>? = freqs

    fun cpuTemp(): Int = temp

    fun getCpuTemp(): Int = temp

    /** Load as the cores' current share of their maximum frequency, 0 to 100. */
    fun cpuPercent(): Int = CpuManager.getCurrentPercent()

    fun cpuName(): String = name

    fun setCpuName(cpuName: String) {
        name = cpuName
    }

    /** The "Hardware" line of /proc/cpuinfo, else the "model name" one. */
    fun readCpuName(): String {
        val lines = try {
            java.io.File("/proc/cpuinfo").readLines()
        } catch (e: Exception) {
            emptyList()
        }
        val line = lines.firstOrNull { it.startsWith("Hardware") } ?: lines.firstOrNull { it.startsWith("model name") }
        return line?.substringAfter(':')?.trim() ?: ""
    }

    fun updateTemp(cpuTemp: Int) {
        temp = cpuTemp
    }

    fun updateFreqs(freqCurs: List<Int>) {
        freqs = freqCurs
    }

    fun listeners(): List<CpuInfoListener> = ArrayList(listeners)

    fun addListener(listener: CpuInfoListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: CpuInfoListener) {
        listeners.remove(listener)
    }

    fun setCooled(isCooled: Boolean) {
        cooled = isCooled
    }
}
