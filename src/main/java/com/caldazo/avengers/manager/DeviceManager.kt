package com.caldazo.avengers.manager

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.graphics.Bitmap
import android.graphics.Canvas
import com.caldazo.avengers.BaseApplication
import com.caldazo.avengers.helper.FormatUtils
import com.caldazo.res.R
import java.io.File
import java.security.MessageDigest
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The device's installed apps (read off the main thread), their caches, installers and signatures,
 * and the device's own figures.
 */
object DeviceManager {
    data class AppInfo(
        val icon: Bitmap,
        val name: String,
        val packageName: String,
        val versionName: String,
        val installTime: String,
        val updateTime: String,
        val size: Long
    )

    private val scope = CoroutineScope(Dispatchers.Main)

    /** Finds the installed app by its name or package name and hands it to the callback. */
    fun loadAppInfo(name: String, callback: (AppInfo) -> Unit) {
        scope.launch {
            val app = withContext(Dispatchers.IO) { findApp(name) }
            if (app != null) callback(app)
        }
    }

    /** The installed apps that target at least the given API level (0: every app). */
    fun getInstalledApps(minApiLevel: Int): List<ApplicationInfo> =
        BaseApplication.getInstance().packageManager.getInstalledApplications(0).filter { it.targetSdkVersion >= minApiLevel }

    /** The app caches that the cleaner's last scan of the device found, largest first, of the apps still installed. */
    suspend fun loadAppCaches(): List<CleanManager.Companion.Garbage> {
        val installed = getInstalledApps(0).map { it.packageName }
        return CleanManager.getGarbages().filter { it.pkgName in installed }
    }

    /** The device's model, system and memory, one per line. */
    suspend fun loadDeviceInfo(): String = withContext(Dispatchers.IO) {
        val context = BaseApplication.getInstance()
        context.getString(R.string.device_info, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
            Runtime.getRuntime().availableProcessors(), FormatUtils.formatBytes(MemoryManager.getTotalMemory()),
            FormatUtils.formatBytes(MemoryManager.getTotalStorage()))
    }

    /** The package that installed the app, or null when none is known. */
    fun findCategory(packageName: String): String? = try {
        BaseApplication.getInstance().packageManager.getInstallSourceInfo(packageName).installingPackageName
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    /** A short digest of the app's signing certificate, or null when it has none. */
    fun getCategory(packageName: String): String? {
        @Suppress("DEPRECATION")
        val signatures = BaseApplication.getInstance().packageManager
            .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
        val first = signatures?.firstOrNull() ?: return null
        return MessageDigest.getInstance("SHA-256").digest(first.toByteArray()).take(4).joinToString("") { "%02X".format(it) }
    }

    private fun findApp(name: String): AppInfo? {
        val pm = BaseApplication.getInstance().packageManager
        for (info in pm.getInstalledPackages(0)) {
            val app = info.applicationInfo ?: continue
            val label = app.loadLabel(pm).toString()
            if (label != name && info.packageName != name) continue
            val drawable = app.loadIcon(pm)
            val size = 96
            val icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, size, size)
            drawable.draw(Canvas(icon))
            val format = DateFormat.getDateTimeInstance()
            return AppInfo(icon, label, info.packageName, info.versionName ?: "",
                format.format(Date(info.firstInstallTime)), format.format(Date(info.lastUpdateTime)),
                app.sourceDir?.let { File(it).length() } ?: 0L)
        }
        return null
    }
}
