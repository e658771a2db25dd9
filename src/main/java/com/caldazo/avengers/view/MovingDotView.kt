/*
 * Animates a field of dots, or app icons when any are loaded, that spawn just beyond the view's
 * edges, move straight toward a center point, grow more opaque as they approach, and respawn at an
 * edge once close enough. onMeasure pushes size, speed and radius limits into Dot's companion,
 * which every Dot of every MovingDotView shares. onSizeChanged then rebuilds the dot list in a
 * coroutine, and Dot construction reads those shared values, so measuring must come first. The
 * animator only requests redraws, and each onDraw both paints every dot and advances it one step.
 */
package com.caldazo.avengers.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.AppHelper
import com.caldazo.walkr.util.DisplayUtils as DisplayUtil
import java.util.Random
import kotlin.math.PI
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.math.tan
import kotlinx.coroutines.launch
import t1.R

class MovingDotView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs),
    ThemeManager.ThemeListener {

    private var dotCount = 0
    private var innerRadius = 0
    private var maxDotSize = 0
    private var minDotSize = 0
    private var centerVertically = false

    private lateinit var mDots: MutableList<Dot>
    /**
     * A point placed at the view's top-left corner, relative to the translated drawing origin. Its
     * distance is the outer reference for fading, and it never moves like the other dots.
     */
    private var origin: Dot? = null
    private lateinit var mPaint: Paint

    /**
     * Counts 0 to 1000 forever, but its values are not read. Each update only invalidates, so dots
     * advance once per frame rather than per unit of time.
     */
    private val animator: ValueAnimator
    private val bounds = RectF()

    init {
        setWillNotDraw(true)
        initAttributes(context, attrs)
        animator = ValueAnimator.ofInt(0, 1000).apply {
            duration = 1000L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener { invalidate() }
        }
        animation = DotAnimation()
    }

    private fun initAttributes(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MovingDotView)
        dotCount = a.getInteger(R.styleable.MovingDotView_dotCount, 12)
        // Zero means not set, and onSizeChanged then replaces it with a quarter of the width.
        innerRadius = a.getDimension(R.styleable.MovingDotView_innerRadius, 0f).toInt()
        maxDotSize =
            a.getDimension(R.styleable.MovingDotView_maxDotSize, DisplayUtil.dpToPx(24f, getContext()).toFloat())
                .toInt()
        minDotSize =
            a.getDimension(R.styleable.MovingDotView_minDotSize, DisplayUtil.dpToPx(24f, getContext()).toFloat())
                .toInt()
        centerVertically = a.getBoolean(R.styleable.MovingDotView_centerVertically, false)
        a.recycle()

        mDots = ArrayList()
        origin = Dot(0f, 0f, 0f)
        mPaint = Paint().apply {
            isDither = true
            isAntiAlias = true
            style = Paint.Style.FILL
            color = ThemeManager.getTheme().getTextColor()
        }

        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Fills mDots with dotCount dots, cycling through the loaded apps' icons: with 5 apps and 12
     * dots, dot 7 gets app 2's icon. With no apps every dot is a plain circle. Clearing first
     * means a later size change replaces the dots instead of adding more.
     */
    private suspend fun initAppList() {
        val dataList = AppHelper.loadApps()
        mDots.clear()
        if (dataList.isEmpty()) {
            for (i in 0 until dotCount) {
                mDots.add(Dot(null))
            }
        } else {
            for (i in 0 until dotCount) {
                mDots.add(Dot(dataList[i % dataList.size].icon))
            }
        }
    }

    override fun onThemeModeChanged(enabled: Boolean) {}

    override fun onThemeChanged(theme: String) {
        invalidate()
    }

    /**
     * Starts the moving dots animation.
     *
     * @see stop
     */
    fun start() {
        animator.start()
    }

    /**
     * Cancels the moving dots animation.
     *
     * @see start
     */
    fun stop() {
        animator.cancel()
    }

    /**
     * Children are never positioned; this group only draws.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        origin!!.posX = (-width shr 1).toFloat()
        if (centerVertically) {
            canvas.translate((width shr 1).toFloat(), (height shr 1).toFloat())
            origin!!.posY = (-height shr 1).toFloat()
        } else {
            canvas.translate((width shr 1).toFloat(), 0f)
            origin!!.posY = 0f
        }
        // The reference distance is the corner's distance when centered vertically, otherwise half
        // the width. For an 800x600 view centered vertically this is 500.
        val base = origin!!.distance
        for (dot in mDots) {
            // dots closer to the center are drawn more opaque
            val alphaScale = (1 - max(
                0.0,
                min(
                    1.0,
                    (dot.distance - innerRadius) / (base - innerRadius).toDouble()
                )
            )).toFloat()
            // With base 500 and innerRadius 200, a dot at distance 350 gives scale (350-200)/300 =
            // 0.5 and alpha 175. At or inside 200 the alpha reaches the 255 cap, and at or beyond
            // 500 it stays at 75.
            mPaint.alpha = min((200 * alphaScale + 75).toInt(), 255)
            if (dot.bitmap != null) {
                bounds.left = dot.posX - dot.radius
                bounds.right = dot.posX + dot.radius
                bounds.top = dot.posY - dot.radius
                bounds.bottom = dot.posY + dot.radius
                canvas.drawBitmap(dot.bitmap!!, null, bounds, mPaint)
            } else {
                canvas.drawCircle(dot.posX, dot.posY, dot.radius, mPaint)
            }
            // Advancing after drawing means each frame shows the position computed on the previous
            // frame.
            dot.update()
        }
        canvas.restore()
    }

    /**
     * Takes the spec sizes whatever their mode and publishes them to Dot, with speed fixed at 20
     * pixels per frame.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)

        Dot.apply {
            setWidth(width)
            setHeight(height)
            setSpeed(20)
            setMaxRadius(maxDotSize)
            setMinRadius(minDotSize)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A radius set from attributes is kept. An unset one becomes w/4, for example 200 for an
        // 800-pixel width, and keeps that value after later size changes.
        innerRadius = if (innerRadius == 0) w / 4 else innerRadius
        (context as LifecycleOwner).lifecycleScope.launch {
            initAppList()
        }
    }

    /**
     * A moving point with an optional icon bitmap, positioned relative to the view's center point.
     */
    private class Dot {

        var posX = 0f
        var posY = 0f
        var radius = 0f
        var bitmap: Bitmap? = null
        /**
         * Created on the first reset, one per dot.
         */
        private var random: Random? = null

        constructor(posX: Float, posY: Float, radius: Float) {
            this.posX = posX
            this.posY = posY
            this.radius = radius
        }

        constructor(drawable: Drawable?) {
            if (drawable != null) {
                bitmap = DisplayUtil.drawableToBitmap(drawable)
            }

            reset()
        }

        val distance: Double
            get() = sqrt((posX * posX + posY * posY).toDouble())

        /**
         * Steps speed pixels toward the center along the line through it. At (300,400), with
         * distance 500 and speed 20, the dot moves to (288,384).
         */
        fun move() {
            posX -= (posX * speed / distance).toFloat()
            posY -= (posY * speed / distance).toFloat()
        }

        fun update() {
            // Respawns once the dot's far edge comes within a quarter of the shared width of the
            // center. For width 800 that happens when distance plus radius drops below 200. This
            // test uses Dot's width, not the view's innerRadius.
            if (distance + this.radius < width / 4) {
                reset()
            } else {
                move()
            }
        }

        // places the dot just outside one of the view's edges
        fun reset() {
            if (random == null) {
                random = Random()
            }
            // The radius is truncated to whole pixels in [minRadius, maxRadius), so with both
            // attributes at their 24dp default the size is fixed.
            this.radius = (minRadius + random!!.nextFloat() * (maxRadius - minRadius)).toInt()
                .toFloat()
            // The quarter of 0..359 picks the edge, and the angle minus that edge's center angle
            // gives the offset along the edge through tan.
            var angle = random!!.nextInt(360)
            when {
                angle < 90 -> { // from top
                    // Sits above the top edge by its radius plus 0 to 49 pixels of jitter. For
                    // example, angle 60 becomes 15, tan(15°) is about 0.268, and with width 800
                    // posX is about 107.
                    posY = -(height / 2 + this.radius) - random!!.nextInt(50)
                    angle -= 45
                    posX = ((if (angle < 0) -tan(
                        angle * PI / 180
                    ) else tan(
                        angle * PI / 180
                    )) * width / 2).toInt().toFloat()
                }
                angle < 180 -> { // from right
                    // For example, angle 100 becomes -35, -tan(-35°) is about 0.700, and with
                    // height 600 posY is about 210.
                    posX = width / 2 + this.radius + random!!.nextInt(50)
                    angle -= 135
                    posY = ((if (angle < 0) -tan(
                        angle * PI / 180
                    ) else tan(
                        angle * PI / 180
                    )) * height / 2).toInt().toFloat()
                }
                angle < 270 -> { // from bottom
                    posY = height / 2 + this.radius + random!!.nextInt(50)
                    angle -= 225
                    posX = ((if (angle < 0) tan(
                        angle * PI / 180
                    ) else -tan(
                        angle * PI / 180
                    )) * width / 2).toInt().toFloat()
                }
                else -> { // from left
                    posX = -(width / 2 + this.radius) - random!!.nextInt(50)
                    angle -= 315
                    posY = ((if (angle > 0) -tan(
                        angle * PI / 180
                    ) else tan(
                        angle * PI / 180
                    )) * height / 2).toInt().toFloat()
                }
            }
        }

        /**
         * Settings held at class level and shared by all dots in all views. The most recent
         * onMeasure sets them, and reset, move and update read them.
         */
        companion object {

            private var width = 0
            private var height = 0
            private var speed = 0
            private var maxRadius = 0
            private var minRadius = 0

            fun setWidth(width: Int) {
                Companion.width = width
            }

            fun setHeight(height: Int) {
                Companion.height = height
            }

            fun setSpeed(speed: Int) {
                Companion.speed = speed
            }

            fun setMaxRadius(maxRadius: Int) {
                Companion.maxRadius = maxRadius
            }

            fun setMinRadius(minRadius: Int) {
                Companion.minRadius = minRadius
            }
        }
    }

}
