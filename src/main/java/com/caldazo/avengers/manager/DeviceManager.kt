package com.caldazo.avengers.manager

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import com.caldazo.avengers.BaseApplication
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The device's installed apps, read off the main thread.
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
