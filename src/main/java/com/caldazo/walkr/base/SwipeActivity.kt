/*
 * An activity base that shows each screen's layout in a container that slides in over a fading
 * background and slides out again before the activity finishes. onCreate builds the view tree from
 * a shared base layout, inflates the screen's content and any start or end panels, then runs
 * initView, onLayoutReady and onDataReady in that order. onResume posts the slide-in until one has
 * completed. Back presses, background taps and long enough downward drags all end in slideOut,
 * which calls finish when its animation ends. The inner SwipeLayout takes over downward drags in
 * portrait once the content is scrolled to its top, moves the container with the finger, and
 * either dismisses it or animates it back to rest.
 */
package com.caldazo.walkr.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout

import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.NavigationBarUtils as NavigationBarUtil
import com.caldazo.walkr.util.StatusBarUtils as StatusBarUtil
import com.caldazo.walkr.util.ViewInflater

import math.PixelUtil

import res.R
abstract class SwipeActivity : ThemeActivity() {
    /**
     * Set while a slide animation runs; slideIn and slideOut both return early while it is set, so
     * a repeated close during an animation is ignored.
     */
    private var animating = false
    /**
     * Becomes true only when slide-in ends and false again when slide-out ends; onResume uses it
     * so later resumes do not replay the entrance.
     */
    private var opened = false
    private lateinit var container: View
    private lateinit var backgroundView: View
    private lateinit var swipeLayout: SwipeLayout
    lateinit var root: View

    /**
     * When true, or in landscape, applyWindowStyle uses full screen instead of the themed status
     * and navigation bars.
     */
    open val fullScreen: Boolean = false
    /**
     * -1 means no start panel; any other value is inflated into start_content, and its container
     * is made visible.
     */
    open val startLayoutRes: Int = -1
    open val endLayoutRes: Int = -1
    /** The screen's layout; screens give it here or through getLayoutId. */
    protected open fun getContentLayoutRes(): Int = getLayoutId()

    protected open fun getLayoutId(): Int = -1

    /** Runs once the screen's layout is in contentView. */
    protected open fun initView() {
    }

    protected open fun isSwipeEnabled(): Boolean = enableSwipe()

    protected open fun enableSwipe(): Boolean = true

    @JvmField
    var contentView: View? = null
    private lateinit var content: View
    /**
     * Optional view with id scroll_view inside the content; while it can still scroll up, drags
     * are left to it.
     */
    private var scrollView: View? = null

    private fun slideIn() {
        if (animating) return
        animating = true
        val slideValueAnimator = ValueAnimator.ofFloat(0f, 1f)
        slideValueAnimator.interpolator = DecelerateInterpolator()
        slideValueAnimator.duration = 400
        // The orientation is read once, so the whole animation moves along a single axis.
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            slideValueAnimator.addUpdateListener(::updateSlideInVertical)
        } else {
            slideValueAnimator.addUpdateListener(::updateSlideInHorizontal)
        }
        slideValueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animating = false
                opened = true
            }
        })
        slideValueAnimator.start()
    }

    private fun updateSlideInVertical(animation: ValueAnimator) {
        // A container with no size yet would give translation 0 and show it at rest; skipping the
        // frame keeps swipeLayout invisible. With height 800 and value 0.25 the container sits at
        // 600.
        if (container.height == 0) return

        val value = animation.animatedValue as Float
        container.translationY = container.height * (1 - value)
        // swipeLayout starts INVISIBLE in onCreate and is shown on the first frame that positions
        // the container.
        if (swipeLayout.visibility != View.VISIBLE) {
            swipeLayout.visibility = View.VISIBLE
        }
        backgroundView.alpha = value
    }

    private fun updateSlideInHorizontal(animation: ValueAnimator) {
        if (container.width == 0) return

        val value = animation.animatedValue as Float
        container.translationX = container.width * (1 - value)
        if (swipeLayout.visibility != View.VISIBLE) {
            swipeLayout.visibility = View.VISIBLE
        }
        backgroundView.alpha = value
    }

    /**
     * distance is how far the container has already been dragged, so the exit continues from the
     * release point; close passes 0.
     */
    private fun slideOut(distance: Int) {
        if (animating) return
        animating = true
        val slideValueAnimator = ValueAnimator.ofFloat(1f, 0f)
        slideValueAnimator.interpolator = DecelerateInterpolator()
        slideValueAnimator.duration = 400
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            slideValueAnimator.addUpdateListener(fun(anim: ValueAnimator) {
                updateSlideOutVertical(distance, anim)
            })
        } else {
            slideValueAnimator.addUpdateListener(fun(anim: ValueAnimator) {
                updateSlideOutHorizontal(distance, anim)
            })
        }
        slideValueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animating = false
                opened = false
                finish()
            }
        })
        slideValueAnimator.start()
    }

    private fun updateSlideOutVertical(distance: Int, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        // Moves from distance to the full height while the background fades. With distance 300 and
        // height 800: value 1 gives 300, 0.5 gives 550, 0 gives 800.
        container.translationY = distance + (container.height - distance) * (1 - value)
        backgroundView.alpha = value
    }

    private fun updateSlideOutHorizontal(distance: Int, animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        container.translationX = distance + (container.width - distance) * (1 - value)
        backgroundView.alpha = value
    }

    override fun applyWindowStyle() {
        // Landscape always gets full screen; portrait gets a transparent status bar, a navigation
        // bar in the theme color and bar icons that follow dark mode.
        if (fullScreen || resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            StatusBarUtil.applyFullScreen(this)
        } else {
            StatusBarUtil.makeTransparent(this)
            NavigationBarUtil.setColor(this, getThemeColor())
            if (ThemeManager.isDarkMode()) {
                StatusBarUtil.applyDarkMode(this)
                NavigationBarUtil.applyDarkMode(this)
            } else {
                StatusBarUtil.applyLightMode(this)
                NavigationBarUtil.applyLightMode(this)
            }
        }
    }

    fun close() {
        slideOut(0)
    }

    /**
     * 180dp from the system display metrics; onCreate applies it as the container's top margin
     * only in portrait.
     */
    open fun getContainerTopMargin(): Int {
        return PixelUtil.roundToInt(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                180f, Resources.getSystem().displayMetrics))
    }

    open fun onLayoutReady() {
    }

    open fun onDataReady() {
    }

    /**
     * Back animates the container out, and finish is called only when that animation ends.
     */
    override fun onBackPressed() {
        close()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        swipeLayout = SwipeLayout(this)
        swipeLayout.visibility = View.INVISIBLE
        setContentView(swipeLayout)
        // The base layout must provide container, background and content_container, plus start and
        // end containers when panels are used.
        root = ViewInflater.inflate(this, R.layout.activity_base)
        swipeLayout.addView(root)
        container = root.findViewById(R.id.container)
        backgroundView = root.findViewById(R.id.background)
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val margin = container.layoutParams as ViewGroup.MarginLayoutParams
            margin.topMargin = getContainerTopMargin()
            container.layoutParams = margin
        }
        // The screen layout is attached inside content_container; the returned view is kept as
        // content for the scroll checks in SwipeLayout.
        content = ViewInflater.inflate(root.findViewById(R.id.content_container), getContentLayoutRes(), true)
        contentView = content
        scrollView = content.findViewById(R.id.scroll_view)
        if (startLayoutRes != -1) {
            val startContent = ViewInflater.inflate(this, startLayoutRes)
            root.findViewById<ViewGroup>(R.id.start_container).visibility = View.VISIBLE
            root.findViewById<ViewGroup>(R.id.start_content).addView(startContent)
        }
        if (endLayoutRes != -1) {
            val endContent = ViewInflater.inflate(this, endLayoutRes)
            root.findViewById<ViewGroup>(R.id.end_container).visibility = View.VISIBLE
            root.findViewById<ViewGroup>(R.id.end_content).addView(endContent)
        }
        // Tapping the background outside the container closes the screen.
        backgroundView.setOnClickListener(::onBackgroundClicked)
        initView()
        onLayoutReady()
        onDataReady()
    }

    private fun onBackgroundClicked(view: View) {
        close()
    }

    override fun onResume() {
        super.onResume()
        // Posting to root moves the start out of onResume; frames in which the container has no
        // size are still skipped.
        if (!opened) root.post(::slideInDeferred)
    }

    private fun slideInDeferred() = slideIn()

    override fun getThemeColor(): Int {
        return ThemeManager.getThemeColor()
    }

    // Lets the user drag the container down to dismiss the activity.
    private inner class SwipeLayout constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {
        /**
         * A release farther down than 120dp dismisses the screen; a shorter drag springs back.
         */
        private val swipeThreshold = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                120f, Resources.getSystem().displayMetrics)
        private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        /**
         * Copy of the last down event seen while intercepting; onTouchEvent compares its downTime
         * to know whether the gesture is the one it captured.
         */
        private var downEvent: MotionEvent? = null
        /**
         * True while collapse runs; touches are ignored and collapse cannot restart until it ends.
         */
        private var dismissing = false

        private fun collapse() {
            if (dismissing) {
                return
            }
            // The start offset is captured once, and the animation eases it to 0; from 90, the
            // value 0.5 gives 45.
            val collapseFrom = container.translationY
            val collapseAnimator = ValueAnimator.ofFloat(0f, 1f)
            collapseAnimator.duration = 300
            collapseAnimator.interpolator = AccelerateDecelerateInterpolator()
            collapseAnimator.addUpdateListener(fun(anim: ValueAnimator) {
                onCollapseUpdate(collapseFrom, anim)
            })
            collapseAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    dismissing = false
                }
            })
            collapseAnimator.start()
            dismissing = true
        }

        private fun onCollapseUpdate(collapseFrom: Float, animation: ValueAnimator) {
            val value = animation.animatedValue as Float
            setContainerTranslationY(collapseFrom * (1 - value))
        }

        private fun setContainerTranslationY(translationY: Float) {
            container.translationY = translationY
        }

        override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
            // Swiping is off in landscape or when the subclass disables it, and every event then
            // stays with the children.
            if (!isSwipeEnabled() || resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return false
            }

            val scroll = scrollView
            // canScrollVertically(-1) is true when the view can still scroll up, so the drag
            // scrolls content instead of moving the sheet.
            if (scroll != null && scroll.canScrollVertically(-1)) {
                return false
            }

            if (content.canScrollVertically(-1)) return false

            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    // MotionEvent.obtain makes a copy because the framework reuses the original
                    // event object.
                    downEvent = MotionEvent.obtain(ev)
                }
                MotionEvent.ACTION_MOVE -> {
                    // Only downward movement past the touch slop is taken. With slop 24 and a down
                    // at 500, a move to 530 intercepts; from then on this layout receives the
                    // events and the child gets a cancel.
                    if (downEvent != null && (ev.rawY - downEvent!!.rawY) > touchSlop) return true
                }
            }
            return false
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouchEvent(event: MotionEvent): Boolean {
            // A gesture whose down onInterceptTouchEvent did not keep is left to the children.
            if (dismissing || downEvent?.downTime != event.downTime) return false

            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    val height = container.height
                    var translationY = event.rawY - downEvent!!.rawY
                    // The offset is kept between 0 and the container height; with height 800, -20
                    // becomes 0 and 900 becomes 800.
                    translationY = if (translationY < 0) 0f else if (translationY > height) height.toFloat() else translationY
                    setContainerTranslationY(translationY)
                }
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // Past the threshold, slideOut starts from the finger's distance. At density 2
                    // the threshold is 240px, so a 300px drag calls slideOut(300). A shorter drag
                    // collapses instead.
                    if ((event.rawY - downEvent!!.rawY) > swipeThreshold) {
                        slideOut((event.rawY - downEvent!!.rawY).toInt())
                    } else {
                        collapse()
                    }
                }
            }
            // The layout keeps every event of a gesture it captured.
            return true
        }
    }
}
