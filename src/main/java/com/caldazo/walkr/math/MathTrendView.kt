/*
 * Draws primaryPoints as a polyline, taking the colour from UiUtil at each draw. X steps spread
 * maxCounts points across the width, and y is each point's share of maxPoint. Setting a property
 * doesn't invalidate the view, so callers must redraw afterwards.
 */
package com.caldazo.walkr.math

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.caldazo.walkr.util.UiUtil
import java.math.BigDecimal

/**
 * A trend line: maxCounts points across the width, each at its share of maxPoint up the height.
 */
class MathTrendView(context: Context) : View(context) {
    var maxPoint: BigDecimal = BigDecimal.ONE
    var maxCounts = 0
    var primaryPoints: List<BigDecimal> = emptyList()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        // A non-positive maximum would divide by zero or turn the line upside down.
        if (primaryPoints.isEmpty() || maxPoint.signum() <= 0) return
        paint.color = UiUtil.color(2)
        val step = width.toFloat() / Math.max(1, maxCounts - 1)
        val path = Path()
        primaryPoints.forEachIndexed { i, point ->
            val y = height * (1 - point.toFloat() / maxPoint.toFloat())
            if (i == 0) path.moveTo(0f, y) else path.lineTo(i * step, y)
        }
        canvas.drawPath(path, paint)
    }
}
