/*
 * Theme color picker screen with fifteen CircleCheckView swatches and single selection. initView
 * collects every swatch into checkViews and gives each the same click listener. A click clears
 * every check, checks the tapped swatch, saves its color through ThemeConfig and applies it
 * through ColorManager. findCachedView memoizes findViewById results in viewMap, so the second
 * lookup of each id in initView returns the view already found.
 */
package com.caldazo.avengers.activity

import android.view.View

import com.caldazo.avengers.manager.ColorManager
import com.caldazo.walkr.base.SwipeActivity
import com.caldazo.walkr.view.CircleCheckView

import config.ThemeConfig
import res.R

class ColorActivity : SwipeActivity() {

    override fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_color
    }

    /**
     * Ordered color_1 to color_15, and the listener walks it to clear checks, so a swatch left out
     * of this list would stay checked when another is tapped.
     */
    private val checkViews = ArrayList<CircleCheckView>()

    override fun initView() {
        // The cast fails with an exception if the id is not found, because findCachedView then
        // returns null, or if the view is not a CircleCheckView.
        checkViews.add(findCachedView(R.id.color_1) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_2) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_3) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_4) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_5) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_6) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_7) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_8) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_9) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_10) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_11) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_12) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_13) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_14) as CircleCheckView)
        checkViews.add(findCachedView(R.id.color_15) as CircleCheckView)

        (findCachedView(R.id.color_1) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_2) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_3) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_4) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_5) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_6) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_7) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_8) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_9) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_10) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_11) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_12) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_13) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_14) as CircleCheckView).setOnClickListener(clickListener)
        (findCachedView(R.id.color_15) as CircleCheckView).setOnClickListener(clickListener)
    }

    /**
     * Unchecks all swatches first, then checks the tapped one. For example, tapping color_3 while
     * color_7 is checked leaves only color_3 checked.
     */
    private val clickListener = View.OnClickListener { view ->
        val v = view as CircleCheckView
        checkViews.forEach {
            it.setCheck(false)
        }
        v.setCheck(true)
        // The color is persisted first and then handed to ColorManager to apply.
        ThemeConfig.saveThemeColor(v.getCheckColor())
        ColorManager.setTheme(v.getCheckColor())
    }


    /**
     * Keyed by view resource id. LinkedHashMap keeps entries in the order the ids were first
     * found.
     */
    var viewMap: MutableMap<Int, View> = LinkedHashMap()

    // Looks up a view by id and caches it for later calls
    fun findCachedView(id: Int): View? {
        // A miss returns null and falls through to findViewById.
        val view = viewMap[id]
        return if (view == null) {
            // Only non-null results are stored, so an id that is not in the layout is searched
            // again on every call.
            findViewById<View?>(id)?.also {
                viewMap[id] = it
            }
        } else {
            view
        }
    }


}
