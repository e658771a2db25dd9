/*
 * Abstract home screen base that applies the stored language to its context, forwards
 * configuration changes to the theme manager, and in onCreate records the concrete subclass as the
 * home class before calling the subclass's setupContent. The memory and CPU readers are put into
 * fallback mode when the device reports it cannot read those values. Three seconds after creation
 * a startup prompt appears unless the activity has finished by then. While resumed the CPU,
 * battery and memory managers use a 2000 ms message duration, and while paused they use 10000 ms.
 */
package com.caldazo.avengers.activity

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle

import androidx.lifecycle.lifecycleScope

import com.caldazo.avengers.helper.StartupPrompt
import com.caldazo.avengers.manager.ActivityTracker
import com.caldazo.avengers.service.MarvelService
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.base.ThemeActivity
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.ActivityUtils
import com.caldazo.walkr.util.LocaleUtils

import config.AppConfig
import device.DeviceSupport

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseHomeActivity: ThemeActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // Runs after super has attached the base context, using the language stored in AppConfig.
        LocaleUtils.applyLanguage(this, AppConfig.getInstance().getLanguage())
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ThemeManager.getInstance().onConfigChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // javaClass is the runtime subclass, so the stored home class is whichever subclass was
        // launched.
        AppConfig.getInstance().setHomeClass(javaClass)
        MemInfoManager.instance.setUseFallback(!DeviceSupport.canReadMemory())
        CpuInfoManager.instance.setUseFallback(!DeviceSupport.canReadCpu())
        ActivityTracker.register(this)
        // Called last, so subclass content is built after the fallbacks and tracking above are in
        // place.
        setupContent()
        // Show the startup prompt a few seconds after launch
        lifecycleScope.launch {
            delay(3000L)
            // Guards against the activity having finished during the 3000 ms wait.
            if (ActivityUtils.isFinished(this@BaseHomeActivity)) return@launch
            StartupPrompt.show(this@BaseHomeActivity)
        }
    }

    override fun onPause() {
        super.onPause()
        setInfoInterval(false)
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, not just the first.
        MarvelService.start(this)
        setInfoInterval(true)
    }

    protected abstract fun setupContent()

    private fun setInfoInterval(on: Boolean) {
        // For example, onResume passes true and gets 2000 ms, and onPause passes false and gets
        // 10000 ms.
        val interval = if (on) 2000L else 10_000L
        CpuInfoManager.instance.setMessageDuration(interval)
        BatInfoManager.instance.setMessageDuration(interval)
        MemInfoManager.instance.setMessageDuration(interval)
    }
}
