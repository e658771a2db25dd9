/*
 * Reports device RAM and storage figures. Free RAM comes from ActivityManager and total RAM from
 * /proc/meminfo, while storage comes from StatFs on the data directory. update() takes a fresh
 * free-RAM reading, stores it on the main dispatcher, appends it to a history and notifies
 * listeners. The current* getters cache their first nonzero read. When random rate is enabled, the
 * used part of the free-RAM figure is scaled by a per-session factor.
 */
package com.caldazo.boat.manager

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.caldazo.walkr.theme.ThemeManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import storage.ExternalStorage
import java.io.BufferedReader
import java.io.FileReader
import java.util.Random

object MemInfoManager : BaseManager() {

    private var useRandomRate = false
    private var randomSeed = 0

    private var availRamCache = 0L
    private var totalRamCache = 0L
    private var totalRomCache = 0L

    private var memoryListeners: MutableList<MemoryListener> = ArrayList()
    private val availRamHistory = ArrayList<Long>()

    interface MemoryListener {
        fun onAvailRamChanged(availRam: Long)
    }

    override suspend fun update() {
        val newAvailRam = availRam()
        updateRamInfo(newAvailRam)
    }

    private fun randomFactor(): Float {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            1f
        } else {
            // A zero seed means no factor has been picked yet, so one is chosen once and reused
            // until random rate is disabled.
            if (randomSeed == 0) {
                randomSeed = Random().nextInt(100)
            }
            // The seed is 0..99, so the factor spans 0.7 to 0.898. For example, seed 50 gives 0.7
            // + 10/100 = 0.8.
            0.7f + randomSeed * 0.2f / 100
        }
    }

    // Reads MemTotal (in kB) from the first line of /proc/meminfo
    private suspend fun totalRam(): Long = withContext(Dispatchers.IO) {
        try {
            val fileReader = FileReader("/proc/meminfo")
            val bufferedReader = BufferedReader(fileReader, 8192)
            val line = bufferedReader.readLine()
            // Takes the second whitespace-separated token of the first line and converts kB to
            // bytes, so "MemTotal: 4000000 kB" becomes 4096000000. Any failure returns 0, which
            // leaves the total cache unset so it is read again next call.
            val total = line.split("\\s+".toRegex())
                .toTypedArray()[1].toLong() * 1024
            bufferedReader.close()
            fileReader.close()
            total
        } catch (e: Exception) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * Runs on Main so that updates to the cache, history and listener notifications all happen on
     * that thread.
     */
    private suspend fun updateRamInfo(availRam: Long) = withContext(Dispatchers.Main) {
        availRamCache = availRam
        availRamHistory.add(availRamCache)
        memoryListeners.forEach { it.onAvailRamChanged(availRam) }
    }

    private fun rateFactor(): Float {
        return if (useRandomRate) randomFactor() else 1.0f
    }

    private suspend fun availRam(): Long = withContext(Dispatchers.IO) {
        val activityManager =
            ThemeManager.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        // Scales only the used portion. With total 4 GB, availMem 1 GB and factor 0.8, the result
        // is 4 - 3 × 0.8 = 1.6 GB.
        val total = totalRam().toFloat()
        (total - (totalRam() - memoryInfo.availMem) * rateFactor()).toLong()
    }

    suspend fun availRom(): Long = withContext(Dispatchers.IO) {
        val dataDir = Environment.getDataDirectory()
        val stat = StatFs(dataDir.path)
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        val rom = availableBlocks * blockSize
        // Adds the external storage's free space only when that storage is not emulated.
        if (!ExternalStorage.isEmulated()) rom + ExternalStorage.availableSize() else rom
    }

    suspend fun currentAvailRam(): Long = withContext(Dispatchers.Default) {
        // Zero means nothing has been read yet. After any update(), this returns the latest stored
        // reading.
        if (availRamCache == 0L) {
            availRamCache = availRam()
        }
        availRamCache
    }

    suspend fun currentAvailRamRate(): Float = withContext(Dispatchers.Default) {
        currentAvailRam().toFloat() / currentTotalRam()
    }

    suspend fun currentCanCleanRam(): Long = withContext(Dispatchers.Default) {
        // With random rate off, the result is used RAM × (1 - factor). For 3 GB used and factor
        // 0.8, that is 0.6 GB.
        if (!useRandomRate) {
            (currentUsedRam() * (1 - randomFactor())).toLong()
        } else 0L
    }

    suspend fun currentTotalRam(): Long = withContext(Dispatchers.Default) {
        if (totalRamCache == 0L) {
            totalRamCache = totalRam()
        }
        totalRamCache
    }

    suspend fun currentTotalRom(): Long = withContext(Dispatchers.Default) {
        if (totalRomCache == 0L) {
            totalRomCache = totalRom()
        }
        totalRomCache
    }

    suspend fun currentUsedRam(): Long = withContext(Dispatchers.Default) {
        currentTotalRam() - currentAvailRam()
    }

    /**
     * A free-RAM rate of 0.25 yields 75.
     */
    suspend fun ramPercent(): Int = withContext(Dispatchers.Default) {
        (100f * (1 - currentAvailRamRate())).toInt()
    }

    suspend fun totalRom(): Long = withContext(Dispatchers.IO) {
        val dataDir = Environment.getDataDirectory()
        val stat = StatFs(dataDir.path)
        val blockSize = stat.blockSize.toLong()
        val blockCount = stat.blockCount.toLong()
        blockSize * blockCount
    }

    suspend fun availRamList(): List<Long> = withContext(Dispatchers.Default) {
        // Returns the same list instance that updateRamInfo appends to.
        availRamHistory
    }

    fun setRandomRateEnabled(enabled: Boolean) {
        useRandomRate = enabled
        // Clearing the seed makes the next enable pick a new factor.
        if (!enabled) {
            randomSeed = 0
        }
    }

    fun addMemoryListener(memoryListener: MemoryListener) {
        // A listener that is already registered is not added again.
        if (!memoryListeners.contains(memoryListener)) {
            memoryListeners.add(memoryListener)
        }
    }

    fun removeMemoryListener(memoryListener: MemoryListener) {
        if (memoryListeners.contains(memoryListener)) {
            memoryListeners.remove(memoryListener)
        }
    }
}
