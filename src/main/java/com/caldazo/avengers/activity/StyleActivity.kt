/*
 * Lets the user pick one of fifteen style icons, each shown inside its own circle layout. initView
 * collects the fifteen layouts into circleLayouts and gives every one the same click listener. On
 * a tap, every icon is reset to color mode 5 and the tapped one is set to mode 2. The tapped
 * icon's image resource is then looked up in StyleIcons to store its index, and the same resource
 * is passed to ColorManager. circleLayouts must be filled before any tap, because the selection
 * handler loops over it.
 */
package com.caldazo.avengers.activity

import android.view.View
import com.caldazo.avengers.manager.ColorManager
import com.caldazo.walkr.base.SwipeActivity
import com.caldazo.walkr.theme.ThemeCircleLayout
import com.caldazo.walkr.theme.ThemeIcon
import res.R
import style.StyleIcons
import style.StylePrefs

class StyleActivity : SwipeActivity() {

    /**
     * Every layout in this list must have a ThemeIcon as its first child. Otherwise the casts in
     * onColorSelected throw ClassCastException.
     */
    private val circleLayouts = ArrayList<ThemeCircleLayout>()

    override fun getLayoutId(): Int {
        return R.layout.activity_style
    }

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun initView() {
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_1))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_2))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_3))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_4))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_5))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_6))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_7))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_8))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_9))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_10))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_11))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_12))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_13))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_14))
        circleLayouts.add(findViewById<ThemeCircleLayout>(R.id.style_color_15))

        findViewById<ThemeCircleLayout>(R.id.style_color_1).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_2).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_3).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_4).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_5).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_6).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_7).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_8).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_9).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_10).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_11).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_12).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_13).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_14).setOnClickListener(clickListener)
        findViewById<ThemeCircleLayout>(R.id.style_color_15).setOnClickListener(clickListener)
    }

    private val clickListener = View.OnClickListener { onColorSelected(it) }

    // highlights the picked icon and stores it as the current style
    private fun onColorSelected(view: View) {
        // Every icon is reset before one is marked, so only the tapped icon ends up in the
        // selected mode.
        for (layout in circleLayouts) {
            (layout.getChildAt(0) as ThemeIcon).setColorMode(5)
        }
        // This cast holds because the listener is attached only to the fifteen ThemeCircleLayout
        // views.
        val imageView = (view as ThemeCircleLayout).getChildAt(0) as ThemeIcon
        imageView.setColorMode(2)
        // indexOf returns -1 when the resource is not in StyleIcons.getIconList(), and that value
        // goes to setStyleIndex as it is.
        val index = StyleIcons.getIconList().indexOf(imageView.imageResId)
        StylePrefs.setStyleIndex(index)
        ColorManager.updateStyleIcon(imageView.imageResId)
    }
}
