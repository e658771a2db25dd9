/*
 * Shows an upgrade screen with its own bar colors, and both of its buttons open the same app store
 * listing through MarketUtils. applyStatusBarTheme splits on night mode. At night it sets a dark,
 * translucent bar style and uses the upgrade status bar color. In day mode it tries light bars and
 * falls back to the theme color when tinting is on and light mode fails.
 */
package com.caldazo.avengers.activity

import android.os.Bundle
import android.view.View
import com.caldazo.walkr.theme.ThemeFloatRect
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.theme.ThemeToolbar
import com.caldazo.walkr.util.MarketUtils
import com.caldazo.walkr.util.NavigationBarUtils
import com.caldazo.walkr.util.StatusBarUtils
import res.R
class UpgradeActivity : BaseThemeActivity() {

    override fun getStatusBarColor(): Int {
        return resources.getColor(R.color.upgrade_status_bar)
    }

    override fun getToolbarColor(): Int {
        return ThemeManager.getInstance().getThemeColor()
    }

    override fun applyStatusBarTheme() {
        // Each branch returns the status bar color as its last expression. That color is applied
        // once, after the if, by StatusBarUtils.setColor.
        val color = if (ThemeManager.getInstance().isNightMode()) {
            NavigationBarUtils.setDarkMode(this)
            NavigationBarUtils.setColor(this, getToolbarColor())
            StatusBarUtils.setTranslucent(this)
            getStatusBarColor()
        } else {
            // The theme color is used only when tinting is enabled and the light mode fails.
            NavigationBarUtils.setColor(this, if (isBarTintEnabled() && !NavigationBarUtils.setLightMode(this)) ThemeManager.getInstance().getThemeColor() else getToolbarColor())
            if (isBarTintEnabled() && !StatusBarUtils.applyLightMode(this)) ThemeManager.getInstance().getThemeColor() else getStatusBarColor()
        }
        StatusBarUtils.setColor(this, color)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upgrade)

        findViewById<ThemeToolbar>(R.id.toolbar).apply {
            setToolbarMode(0)
        }

        // The view passed to these handlers is not used; both handlers open the same package in
        // the store.
        findViewById<ThemeFloatRect>(R.id.promo_button).setOnClickListener { openMarvelPromo(it) }
        findViewById<ThemeFloatRect>(R.id.upgrade_button).setOnClickListener { openMarvelUpgrade(it) }
    }

    private fun openMarvelPromo(view: View) {
        MarketUtils.openApp(this, "com.caldazo.marvel")
    }

    private fun openMarvelUpgrade(view: View) {
        MarketUtils.openApp(this, "com.caldazo.marvel")
    }
}
