/*
 * Shows details of one installed app, named by the "app_info" extra, and lets the user uninstall
 * or open it. initView asks DeviceManager for the app record, and bindAppInfo fills the views and
 * wires both buttons. Each button hands off to the system or to PackageUtil, then finishes the
 * activity.
 */
package com.caldazo.avengers.memory

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.caldazo.avengers.manager.DeviceManager
import com.caldazo.walkr.base.SwipeActivity
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.PackageUtil
import helper.Formatter
import res.R
class AppCacheActivity : SwipeActivity() {

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // The !! makes a missing "app_info" extra fail with a NullPointerException before any
        // lookup starts.
        val appName = intent.getStringExtra("app_info")!!
        DeviceManager.loadAppInfo(appName) { app ->
            bindAppInfo(app)
        }
    }

    private fun bindAppInfo(app: DeviceManager.AppInfo) {
        findViewById<ImageView>(R.id.appIcon).setImageBitmap(app.icon)
        findViewById<ThemeTextView>(R.id.appName).text = app.name
        findViewById<ThemeTextView>(R.id.packageName).text = app.packageName
        findViewById<ThemeTextView>(R.id.versionName).text = app.versionName
        findViewById<ThemeTextView>(R.id.installTime).text = app.installTime
        findViewById<ThemeTextView>(R.id.updateTime).text = app.updateTime
        // The app size is formatted by Formatter. The cache size on the next line is shown exactly
        // as the caller passed it in the "cache_size" extra and is not recomputed here.
        findViewById<ThemeTextView>(R.id.appSize).text = Formatter.formatSize(app.size)
        findViewById<ThemeTextView>(R.id.cacheSize).text = intent.getStringExtra("cache_size")
        findViewById<View>(R.id.uninstallButton).setOnClickListener { onUninstallClick(app, it) }
        findViewById<View>(R.id.openButton).setOnClickListener { onOpenClick(app, it) }
    }

    private fun onUninstallClick(app: DeviceManager.AppInfo, it: View) {
        startUninstall(it.context, app.packageName)
        // Finishing right after starting the uninstall keeps this screen from staying open on an
        // app that may be removed.
        finish()
    }

    private fun onOpenClick(app: DeviceManager.AppInfo, it: View) {
        PackageUtil.openApp(it.context, app.packageName)
        finish()
    }

    /**
     * Builds an ACTION_DELETE intent on a package: URI (for example, package:com.foo), so the
     * system uninstall flow does the removal. FLAG_ACTIVITY_NEW_TASK lets it start from any
     * Context, not only an Activity.
     */
    fun startUninstall(context: Context, packageName: String) {
        val intent = Intent(Intent.ACTION_DELETE)
        val packageURI = Uri.parse("package:$packageName")
        intent.data = packageURI
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun getContentLayoutRes(): Int {
        return R.layout.activityAppCache
    }

    companion object
}
