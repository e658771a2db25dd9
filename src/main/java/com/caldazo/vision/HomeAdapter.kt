/*
 * Supplies the home pager's pages and its tab bar from a single enum, whose entry order is the
 * page order. On API 24 (N) and above five tabs are used. Below it, TabsM drops the minimum-SDK
 * page and moves the installer and signature pages down one position. Every method checks the same
 * SDK condition, so the count, fragment, title and icon for a position always come from the same
 * enum.
 */
package com.caldazo.vision

import android.os.Build
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.caldazo.avengers.MarvelApp
import com.caldazo.walkr.view.tab.ScrollTabLayout

class HomeAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm), ScrollTabLayout.TabProvider {

    /**
     * Page order for API 24 and above; positions are entry ordinals, so reordering or inserting
     * entries moves every later tab.
     */
    enum class Tabs {
        APP,
        TARGET_API,
        MIN_SDK,
        INSTALLER,
        SIGN
    }

    /**
     * Page order below API 24, without MIN_SDK; its positions 2 and 3 match what Tabs holds at
     * positions 3 and 4.
     */
    enum class TabsM {
        APP,
        TARGET_API,
        INSTALLER,
        SIGN
    }

    /**
     * Must equal getCount so the tab strip and the pager have the same number of positions.
     */
    override fun getTabCount(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Tabs.entries.size
        } else {
            TabsM.entries.size
        }
    }

    override fun getCount(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Tabs.entries.size
        } else {
            TabsM.entries.size
        }
    }

    /**
     * Creates a new fragment on each call; FragmentPagerAdapter asks for a position only when it
     * holds no fragment for it. An index at or past the count throws from entries[i].
     */
    override fun getItem(i: Int): Fragment {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            when (Tabs.entries[i]) {
                Tabs.APP -> AppManagerFragment()
                Tabs.TARGET_API -> AppTargetApiFragment()
                Tabs.MIN_SDK -> AppMinimumApiFragment()
                Tabs.INSTALLER -> AppInstallerFragment()
                Tabs.SIGN -> AppSignatureFragment()
            }
        } else {
            when (TabsM.entries[i]) {
                TabsM.APP -> AppManagerFragment()
                TabsM.TARGET_API -> AppTargetApiFragment()
                TabsM.INSTALLER -> AppInstallerFragment()
                TabsM.SIGN -> AppSignatureFragment()
            }
        }
    }

    /**
     * Titles come from the application's resources, so no fragment or activity context is needed
     * here.
     */
    override fun getTabTitle(i: Int): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            when (Tabs.entries[i]) {
                Tabs.APP -> MarvelApp.getInstance().getString(R.string.tab_app_apps)
                Tabs.TARGET_API -> MarvelApp.getInstance().getString(R.string.tab_app_target_api)
                Tabs.MIN_SDK -> MarvelApp.getInstance().getString(R.string.tab_app_min_api)
                Tabs.INSTALLER -> MarvelApp.getInstance().getString(R.string.tab_app_installer)
                Tabs.SIGN -> MarvelApp.getInstance().getString(R.string.tab_app_signature)
            }
        } else {
            when (TabsM.entries[i]) {
                TabsM.APP -> MarvelApp.getInstance().getString(R.string.tab_app_apps)
                TabsM.TARGET_API -> MarvelApp.getInstance().getString(R.string.tab_app_target_api)
                TabsM.INSTALLER -> MarvelApp.getInstance().getString(R.string.tab_app_installer)
                TabsM.SIGN -> MarvelApp.getInstance().getString(R.string.tab_app_signature)
            }
        }
    }

    /**
     * Returns drawable resource IDs; the installer tab uses the same icon that PopHome shows for
     * type 0.
     */
    override fun getTabIcon(i: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            when (Tabs.entries[i]) {
                Tabs.APP -> R.drawable.tab_app_all
                Tabs.TARGET_API -> R.drawable.tab_target
                Tabs.MIN_SDK -> R.drawable.tab_minimum
                Tabs.INSTALLER -> R.drawable.tab_app_user
                Tabs.SIGN -> R.drawable.tab_signature
            }
        } else {
            when (TabsM.entries[i]) {
                TabsM.APP -> R.drawable.tab_app_all
                TabsM.TARGET_API -> R.drawable.tab_target
                TabsM.INSTALLER -> R.drawable.tab_app_user
                TabsM.SIGN -> R.drawable.tab_signature
            }
        }
    }
}
