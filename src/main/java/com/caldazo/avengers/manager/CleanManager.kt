/*
 * Scans installed apps for their cache sizes, deletes those caches on request, and reports both
 * results to registered listeners. All state lives in the companion object, so every CleanManager
 * instance shares one state, one garbage list and one listener list. scan launches scanGarbage on
 * an IO coroutine, which hands a size-sorted list to scanComplete on the main dispatcher. clean
 * runs only after a scan, deletes files on Android 10 and below, then onCleanComplete clears the
 * list and notifies. Listeners are held through weak references.
 */
package com.caldazo.avengers.manager

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Build
import android.os.Process
import android.os.storage.StorageManager
import com.caldazo.avengers.BaseApplication
import com.caldazo.walkr.util.AppHelper
import com.caldazo.walkr.util.FileHelper
import java.lang.ref.WeakReference
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import permission.PermissionCheck

class CleanManager {
    /**
     * Scan is refused while SCANNING or CLEANING, and clean proceeds only from SCANNED.
     */
    enum class State {
        INIT, SCANNING, SCANNED, CLEANING, CLEANED
    }

    /**
     * Hooks are empty, so a subclass overrides only the events it needs.
     */
    open class CleanListener {
        open fun onScanComplete(size: Long) {
        }

        open fun onCleanComplete(size: Long) {
        }
    }

    /**
     * The application's callbacks: onChanged whenever the cache size changes (a scan gives a new
     * size, a clean leaves none), onCleaned when a clean is done.
     */
    open class CleanCallback : CleanListener() {
        open fun onChanged(size: Long) {
        }

        open fun onCleaned(cleaned: Long) {
        }

        override fun onScanComplete(size: Long) = onChanged(size)

        override fun onCleanComplete(size: Long) {
            onCleaned(size)
            onChanged(0)
        }
    }

    /** The first scan, so the screens have a cache size to show. */
    fun init(context: Context) = refresh()

    /**
     * A refresh during a scan or clean is dropped by the guard in scan, not queued.
     */
    fun refresh() = scan()

    /**
     * Registration goes to the shared companion list, so it outlives this instance.
     */
    fun addListener(callback: CleanCallback) = Companion.addListener(callback)

    fun removeListener(callback: CleanCallback) = Companion.removeListener(callback)

    fun addCallback(callback: CleanCallback) = addListener(callback)

    fun removeCallback(callback: CleanCallback) = removeListener(callback)

    /** Cleans what the last scan found, off the main thread. */
    fun startClean() = scope.launch { clean() }

    companion object {
        var state: State = State.INIT

        /**
         * Holds the last scan's total until a clean zeroes it, while cleanedSize keeps the cleaned
         * amount.
         */
        var totalSize: Long = 0
        var cleanedSize: Long = 0
            private set
        /**
         * A collected listener leaves a cleared reference here, which the null-safe it.get() calls
         * skip.
         */
        private val listeners = ArrayList<WeakReference<CleanListener>>()
        private var garbages: ArrayList<Garbage> = ArrayList()

        /**
         * Cache size found for a package, with the scanned cache path if any.
         */
        data class Garbage(
            val pkgName: String,
            val size: Long,
            val path: String = ""
        )

        /**
         * With SupervisorJob, one failed scan or clean coroutine does not cancel the scope, so
         * later launches still run.
         */
        private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        fun addListener(listener: CleanListener) {
            listeners.add(WeakReference(listener))
        }

        /**
         * Only the first matching entry is removed, so a listener added twice stays registered
         * once; the break ends iteration right after the list is changed.
         */
        fun removeListener(listener: CleanListener) {
            val iterator = listeners.iterator()
            while (iterator.hasNext()) {
                val ref = iterator.next()
                if (ref.get() == listener) {
                    listeners.remove(ref)
                    break
                }
            }
        }

        fun scan() {
            // For example, a second refresh while SCANNING returns at once, and listeners still
            // get the running scan's result.
            if (state == State.SCANNING || state == State.CLEANING) return
            state = State.SCANNING
            scope.launch { scanGarbage() }
        }

        suspend fun clean() = withContext(Dispatchers.IO) {
            // Without a finished scan (INIT, or CLEANED after a previous clean) this returns
            // without notifying anyone.
            if (state != State.SCANNED) return@withContext
            state = State.CLEANING
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // Can not clean on android 11 or above
            } else {
                // Clean on android 10 or below
                val paths = FileHelper.getExternalPaths(BaseApplication.getInstance())
                // Each relative cache path is matched against every external storage root, and
                // every match is deleted.
                getGarbages().forEach { garbage ->
                    FileHelper.findPaths(garbage.path, paths).forEach { path ->
                        FileHelper.deleteFile(path)
                    }
                }
            }
            // Reached on both branches, so listeners are told the clean finished even when nothing
            // was deleted.
            onCleanComplete()
        }

        /**
         * The copy is taken on Main, the dispatcher scanComplete uses to replace garbages.
         */
        suspend fun getGarbages(): List<Garbage> = withContext(Dispatchers.Main) { ArrayList(garbages) }

        fun getGarbageSnapshot(): List<Garbage> = ArrayList(garbages)

        /**
         * Listeners receive totalSize before it is zeroed: a scan of 5000 bytes gives
         * onCleanComplete(5000), cleanedSize 5000, then totalSize 0.
         */
        private suspend fun onCleanComplete() = withContext(Dispatchers.Main) {
            garbages.clear()
            state = State.CLEANED
            cleanedSize = totalSize
            listeners.forEach {
                it.get()?.onCleanComplete(totalSize)
            }
            totalSize = 0
        }

        // This method must run on main thread
        private suspend fun scanComplete(newGarbages: ArrayList<Garbage>, size: Long) =
            withContext(Dispatchers.Main) {
                // The list and total are set before state becomes SCANNED, so a clean started from
                // a listener sees this scan's data.
                garbages = newGarbages
                totalSize = size
                state = State.SCANNED
                listeners.forEach {
                    it.get()?.onScanComplete(totalSize)
                }
            }

        private suspend fun scanGarbage() = withContext(Dispatchers.IO) {
            val appInfos = AppHelper.getAppInfos()
            // This local total shadows the companion field, which changes only when scanComplete
            // runs.
            var totalSize: Long = 0
            val newGarbages = ArrayList<Garbage>()
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                val storageManager =
                    BaseApplication.getInstance().getSystemService(Context.STORAGE_SERVICE) as StorageManager?
                val storageStatsManager =
                    BaseApplication.getInstance().getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager?
                if (PermissionCheck.hasUsagePermission() && storageManager != null && storageStatsManager != null) {
                    val volumes = storageManager.storageVolumes
                    appInfos.forEach { appInfo ->
                        // Skip this app itself
                        if (appInfo.packageName == BaseApplication.getInstance().packageName) {
                            return@forEach
                        }
                        // Get all the cache size of the current package
                        var garbageSize: Long = 0
                        for (volume in volumes) {
                            try {
                                // A volume without a UUID is mapped to
                                // StorageManager.UUID_DEFAULT.
                                val uuidStr = volume.uuid
                                val uuid =
                                    if (uuidStr == null) StorageManager.UUID_DEFAULT else UUID.fromString(
                                        uuidStr
                                    )
                                val stats = storageStatsManager.queryStatsForPackage(
                                    uuid,
                                    appInfo.packageName,
                                    Process.myUserHandle()
                                )
                                // A volume whose query throws adds nothing, so the package's size
                                // comes from the remaining volumes.
                                garbageSize += stats.cacheBytes
                            } catch (ignore: Exception) {

                            }
                        }
                        totalSize += garbageSize
                        newGarbages.add(Garbage(appInfo.packageName, garbageSize))
                    }
                }
            } else {
                val paths = FileHelper.getExternalPaths(BaseApplication.getInstance())
                // Get all the cache size of the current package
                appInfos.forEach { appInfo ->
                    val path = "/Android/data/${appInfo.packageName}/cache"
                    // The cache folder can exist under several roots, and their sizes add up: 3000
                    // and 1000 bytes give 4000.
                    val size = FileHelper.findPaths(path, paths).map { FileHelper.getFileSize(it) }.sum()
                    totalSize += size
                    newGarbages.add(Garbage(appInfo.packageName, size, path))
                }
            }
            // Largest first: sizes 10, 40, 25 become 40, 25, 10.
            newGarbages.sortWith { a, b -> -a.size.compareTo(b.size) }
            scanComplete(newGarbages, totalSize)
        }
    }
}
