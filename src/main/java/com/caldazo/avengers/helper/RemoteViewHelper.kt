/*
 * Builds the RemoteViews for home-screen widgets that show battery level, CPU temperature and RAM
 * usage. Each public suspend builder switches to Dispatchers.IO and gathers its current value,
 * plus stored history from DBManager for the chart variants. It then picks its icons and a click
 * PendingIntent and hands them to one of three private renderers: the chart layout, the mini
 * layout or the small layout. The renderers draw text, icons, circles, rounded backgrounds and a
 * trend line onto bitmaps and place those bitmaps into the layout's image views. buildRemoteMarvel
 * draws all three metrics into one layout itself, and every PendingIntent takes a fresh value from
 * the shared requestCode counter.
 */
package com.caldazo.avengers.helper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Bitmap.Config.ARGB_8888
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LightingColorFilter
import android.graphics.Paint
import android.graphics.RectF
import android.widget.RemoteViews
import com.caldazo.avengers.activity.BatSaveActivity
import com.caldazo.avengers.activity.CpuCoolActivity
import com.caldazo.avengers.manager.DBManager
import com.caldazo.boat.activity.RamBoostActivity
import com.caldazo.boat.manager.BatInfoManager
import com.caldazo.walkr.math.MathTrendView
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.DimenUtil
import com.caldazo.walkr.util.PendingIntentUtil
import com.caldazo.walkr.util.UiUtil
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import res.R

object RemoteViewHelper {
    /**
     * Counter shared by every PendingIntent this object creates; each call uses the current value
     * and then increments it, so no two intents built here get the same request code until the Int
     * wraps past Int.MAX_VALUE.
     */
    private var requestCode = 0
    suspend fun buildRemoteBat(context: Context) = withContext(Dispatchers.IO) {
        val popTitle = context.resources.getString(R.string.widget_title_bat)
        // The fraction is scaled and truncated toward zero, so a percent of 0.876 is shown as
        // "87".
        val popValue = (BatInfoManager.instance.batInfo.percent * 100).toInt().toString()
        val popIcon = R.drawable.ic_percent_big
        val iconMini = R.drawable.ic_battery
        val chartPoints: MutableList<BigDecimal> = mutableListOf()
        val batteryPoints = DBManager.instance.helper.batteryPoints()
        // Walks the stored points from last to first, so the chart gets them in reverse storage
        // order; for stored [a, b, c] the list becomes c, b, a, and then the current reading is
        // appended last.
        for (i in batteryPoints.size - 1 downTo 0) {
            chartPoints.add(BigDecimal(batteryPoints[i].value))
        }
        // The newest chart point comes from batInfo.level, while the headline number above comes
        // from batInfo.percent.
        chartPoints.add(BigDecimal(BatInfoManager.instance.batInfo.level))
        val pendingIntent = createActivityIntent(context, BatSaveActivity::class.java)
        // The y-axis top is fixed at 100; buildBatViews adds 5 more before handing it to the trend
        // view.
        buildBatViews(context, popTitle, popValue, popIcon, false, iconMini,
                pendingIntent, chartPoints, BigDecimal(100))
    }

    @JvmStatic
    suspend fun buildRemoteBatMini(context: Context) = withContext(Dispatchers.IO) {
        val popValue = (BatInfoManager.instance.batInfo.percent * 100).toInt().toString()
        val popIcon = R.drawable.ic_percent
        val iconMini = R.drawable.ic_battery
        val pendingIntent = createActivityIntent(context, BatSaveActivity::class.java)
        buildMiniViews(context, popValue, popIcon, false, iconMini, pendingIntent)
    }

    @JvmStatic
    suspend fun buildRemoteBatSmall(context: Context) = withContext(Dispatchers.IO) {
        val popValue = (BatInfoManager.instance.batInfo.percent * 100).toInt().toString()
        val popIcon = R.drawable.ic_percent
        val iconMini = R.drawable.ic_battery
        val pendingIntent = createActivityIntent(context, BatSaveActivity::class.java)
        buildSmallViews(context, popValue, popIcon, false, iconMini, pendingIntent)
    }

    suspend fun buildRemoteCpu(context: Context, cpuTemp: Int) = withContext(Dispatchers.IO) {
        val popTitle = context.resources.getString(R.string.widget_title_cpu)
        val popValue = cpuTemp.toString()
        val popIcon = R.drawable.ic_celsius_big
        val iconMini = R.drawable.ic_cpu
        // Starts from the current reading so the axis top is never below it, even when there is no
        // history.
        var max = cpuTemp
        val chartPoints: MutableList<BigDecimal> = mutableListOf()
        // Reads up to 50 stored temperatures; the loop below reverses their order and tracks the
        // highest one.
        val cpuTemps = DBManager.instance.helper.cpuTemps(50)
        for (i in cpuTemps.size - 1 downTo 0) {
            val point = cpuTemps[i]
            chartPoints.add(BigDecimal(point))
            if (max < point) {
                max = point
            }
        }
        chartPoints.add(BigDecimal(cpuTemp))
        val pendingIntent = createActivityIntent(context, CpuCoolActivity::class.java)
        // The y-axis top is 10 above the highest temperature seen; with a history peak of 62 and a
        // current 55 this passes 72, and buildBatViews raises it to 77.
        buildBatViews(context, popTitle, popValue, popIcon, true, iconMini,
                pendingIntent, chartPoints, BigDecimal(max + 10))
    }

    suspend fun buildRemoteCpuMini(context: Context, cpuTemp: Int) = withContext(Dispatchers.IO) {
        val popValue = cpuTemp.toString()
        val popIcon = R.drawable.ic_celsius
        val iconMini = R.drawable.ic_cpu
        val pendingIntent = createActivityIntent(context, CpuCoolActivity::class.java)
        buildMiniViews(context, popValue, popIcon, true, iconMini, pendingIntent)
    }

    suspend fun buildRemoteCpuSmall(context: Context, cpuTemp: Int) = withContext(Dispatchers.IO) {
        val popValue = cpuTemp.toString()
        val popIcon = R.drawable.ic_celsius
        val iconMini = R.drawable.ic_cpu
        val pendingIntent = createActivityIntent(context, CpuCoolActivity::class.java)
        buildSmallViews(context, popValue, popIcon, true, iconMini, pendingIntent)
    }

    suspend fun buildRemoteRam(context: Context, usedRamRate: Int, totalRam: Long) = withContext(Dispatchers.IO) {
        val popTitle = context.resources.getString(R.string.widget_title_ram)
        val popValue = usedRamRate.toString()
        val popIcon = R.drawable.ic_percent_big
        val iconMini = R.drawable.ic_ram
        val chartPoints: MutableList<BigDecimal> = mutableListOf()
        val ramPoints = DBManager.instance.helper.ramPoints()
        for (i in ramPoints.size - 1 downTo 0) {
            // Each history point is totalRam minus the stored value, kept on the same absolute
            // scale as totalRam.
            chartPoints.add(BigDecimal(totalRam - ramPoints[i].value))
        }
        // Long arithmetic, multiplied before dividing so the percentage is not truncated to zero
        // first; with totalRam 8000 and usedRamRate 45 the point is 360000 / 100 = 3600.
        chartPoints.add(BigDecimal(totalRam * usedRamRate / 100))
        val pendingIntent = createActivityIntent(context, RamBoostActivity::class.java)
        // The axis top is the total RAM, so the trend view's maximum becomes totalRam + 5.
        buildBatViews(context, popTitle, popValue, popIcon, false, iconMini,
                pendingIntent, chartPoints, BigDecimal(totalRam))
    }

    suspend fun buildRemoteRamMini(context: Context, usedRamRate: Int) = withContext(Dispatchers.IO) {
        val popValue = usedRamRate.toString()
        val popIcon = R.drawable.ic_percent
        val iconMini = R.drawable.ic_ram
        val pendingIntent = createActivityIntent(context, RamBoostActivity::class.java)
        buildMiniViews(context, popValue, popIcon, false, iconMini, pendingIntent)
    }

    suspend fun buildRemoteRamSmall(context: Context, usedRamRate: Int) = withContext(Dispatchers.IO) {
        val popValue = usedRamRate.toString()
        val popIcon = R.drawable.ic_percent
        val iconMini = R.drawable.ic_ram
        val pendingIntent = createActivityIntent(context, RamBoostActivity::class.java)
        buildSmallViews(context, popValue, popIcon, false, iconMini, pendingIntent)
    }

    suspend fun buildRemoteMarvel(context: Context, cpuTemp: Int, ramUsage: Int, energy: Float) = withContext(Dispatchers.IO) {
        val marvelView = RemoteViews(context.packageName, R.layout.widget_marvel)

        // The container background follows the theme's dark flag; everything else in this layout
        // takes its colours from UiUtil.color.
        val drawable = if (ThemeManager.instance.isDark()) R.drawable.widget_bg_dark else R.drawable.widget_bg_light
        marvelView.setInt(R.id.container, "setBackgroundResource", drawable)

        val valueHeight = DimenUtil.dp(24f, context)
        val valueWidth = DimenUtil.dp(40f, context)
        val textSize = DimenUtil.dp(24f, context)
        val textBaseline = DimenUtil.dp(2f, context)
        // The width given to each digit position; the unit icons are placed right after the digits
        // using this width.
        val digitListWidth = DimenUtil.dp(14f, context)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = UiUtil.color(5)
        textPaint.textSize = textSize.toFloat()
        textPaint.typeface = UiUtil.typeface(context, "fonts/marvel.ttf")
        val iconPaint = Paint()
        iconPaint.isAntiAlias = true
        iconPaint.isFilterBitmap = true
        iconPaint.isDither = true
        // A LightingColorFilter with zero add multiplies each icon pixel by the colour, tinting
        // the white parts of the icon to that colour while keeping its alpha.
        iconPaint.colorFilter = LightingColorFilter(UiUtil.color(5), 0)
        val circleWidth = DimenUtil.dp(48f, context)
        val circleMargin = DimenUtil.dp(4f, context)
        // Half the bitmap width, used as the circle centre; the drawn radius is 4dp smaller, so a
        // 48dp bitmap holds a circle of radius 20dp centred at 24dp.
        val circleRadius = circleWidth shr 1
        val circleBitmap = Bitmap.createBitmap(circleWidth, circleWidth, ARGB_8888)
        val circleCanvas = Canvas(circleBitmap)
        val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circlePaint.color = UiUtil.color(2)
        circleCanvas.drawCircle(circleRadius.toFloat(), circleRadius.toFloat(),
                (circleRadius - circleMargin).toFloat(), circlePaint)
        // A fixed 40dp width with the icon at two digit widths (28dp) fits a two-digit value.
        var valueBitmap = Bitmap.createBitmap(valueWidth, valueHeight, ARGB_8888)
        var valueCanvas = Canvas(valueBitmap)
        valueCanvas.drawText(
                cpuTemp.toString(),
                0f,
                (valueHeight - textBaseline).toFloat(),
                textPaint)
        // The Celsius icon sits 1dp from the top, while the percent icons below sit 9dp down.
        var offsetTop = DimenUtil.dp(1f, context)
        valueCanvas.drawBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_celsius),
                2 * digitListWidth.toFloat(), offsetTop.toFloat(), iconPaint)
        marvelView.setImageViewBitmap(R.id.cpu_value, valueBitmap)
        // The same circle bitmap is reused for all three circle views, since they are identical.
        marvelView.setImageViewBitmap(R.id.cpu_circle, circleBitmap)

        // A new bitmap is needed here because the CPU bitmap was already handed to its view above.
        valueBitmap = Bitmap.createBitmap(valueWidth, valueHeight, ARGB_8888)
        valueCanvas = Canvas(valueBitmap)
        valueCanvas.drawText(
                ramUsage.toString(),
                0f,
                (valueHeight - textBaseline).toFloat(),
                textPaint)
        offsetTop = DimenUtil.dp(9f, context)
        valueCanvas.drawBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_percent),
                2 * digitListWidth.toFloat(), offsetTop.toFloat(), iconPaint)
        marvelView.setImageViewBitmap(R.id.ram_value, valueBitmap)
        marvelView.setImageViewBitmap(R.id.ram_circle, circleBitmap)

        // Energy is a fraction like percent, so 0.85 becomes "85".
        val energyStr = (energy * 100).toInt().toString()
        // The width grows with the digit count plus 12dp of room for the icon; "85" gives 2 * 14 +
        // 12 = 40dp, and the icon is drawn at 2 * 14 = 28dp.
        valueBitmap = Bitmap.createBitmap(energyStr.length * digitListWidth + DimenUtil.dp(12f, context),
                valueHeight, ARGB_8888)
        valueCanvas = Canvas(valueBitmap)
        valueCanvas.drawText(
                energyStr,
                0f,
                (valueHeight - textBaseline).toFloat(),
                textPaint)
        offsetTop = DimenUtil.dp(9f, context)
        valueCanvas.drawBitmap(BitmapFactory.decodeResource(context.resources, R.drawable.ic_percent),
                digitListWidth * energyStr.length.toFloat(), offsetTop.toFloat(), iconPaint)
        marvelView.setImageViewBitmap(R.id.bat_value, valueBitmap)
        marvelView.setImageViewBitmap(R.id.bat_circle, circleBitmap)

        // Each of the three sections opens its own activity; each call takes a new request code,
        // so the three PendingIntents stay distinct.
        marvelView.setOnClickPendingIntent(R.id.cpu_container, createActivityIntent(context, CpuCoolActivity::class.java))
        marvelView.setOnClickPendingIntent(R.id.ram_container, createActivityIntent(context, RamBoostActivity::class.java))
        marvelView.setOnClickPendingIntent(R.id.bat_container, createActivityIntent(context, BatSaveActivity::class.java))
        return@withContext marvelView
    }

    /**
     * Shared renderer for the large chart widget. Every visual part is drawn into its own bitmap
     * and set on a matching view id, and the whole container gets pendingIntent as its click
     * action. isDarkMode only moves the unit icon vertically.
     */
    private fun buildBatViews(context: Context, popTitle: String, popValue: String, popIcon: Int,
                              isDarkMode: Boolean, iconMini: Int, pendingIntent: PendingIntent,
                              chartPoints: List<BigDecimal>, yAxisMax: BigDecimal): RemoteViews {
        val batView = RemoteViews(context.packageName, R.layout.widget_chart)

        // normal background
        val backgroundSize = context.resources.getDimensionPixelOffset(R.dimen.widget_chart_size)
        val backgroundRadius = context.resources.getDimensionPixelOffset(R.dimen.widget_radius)
        // backgroundSize is used for both sides, so the card is square.
        var backBitmap = Bitmap.createBitmap(backgroundSize, backgroundSize, ARGB_8888)
        var backPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backPaint.color = UiUtil.color(0)
        var backCanvas = Canvas(backBitmap)
        backCanvas.drawRoundRect(RectF(0f, 0f, backgroundSize.toFloat(), backgroundSize.toFloat()),
                backgroundRadius.toFloat(), backgroundRadius.toFloat(), backPaint)
        batView.setImageViewBitmap(R.id.background, backBitmap)

        // text
        val textBigSize = DimenUtil.dp(20f, context)
        val textBigBaseline = DimenUtil.dp(16f, context)
        // title
        backBitmap = Bitmap.createBitmap(backgroundSize, textBigSize, ARGB_8888)
        backPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = UiUtil.color(5)
            textSize = (textBigSize + DimenUtil.dp(4f, context)).toFloat()
            typeface = UiUtil.typeface(context, "fonts/marvel.ttf")
        }
        backCanvas = Canvas(backBitmap)
        backCanvas.drawText(popTitle, 0f, textBigBaseline.toFloat(), backPaint)
        batView.setImageViewBitmap(R.id.title, backBitmap)

        // background bottom
        batView.setInt(R.id.bottom, "setBackgroundColor", UiUtil.color(2))

        // value and pop_icon
        val digitTitleHeight = DimenUtil.dp(40f, context)
        val digitTitleBaseline = DimenUtil.dp(34f, context)
        val digitTitleWidth = DimenUtil.dp(128f, context)
        // The horizontal space given to each character of popValue; the unit icon starts at length
        // * 25dp, so "87" puts it at 50dp inside the 128dp bitmap.
        val digitListWidth = DimenUtil.dp(25f, context)
        backBitmap = Bitmap.createBitmap(digitTitleWidth, digitTitleHeight, ARGB_8888)
        backPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = UiUtil.color(2)
            textSize = digitTitleHeight.toFloat()
            typeface = UiUtil.typeface(context, "fonts/marvel.ttf")
        }
        backCanvas = Canvas(backBitmap)
        backCanvas.drawText(popValue, 0f, digitTitleBaseline.toFloat(), backPaint)
        val iconPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            colorFilter = LightingColorFilter(UiUtil.color(2), 0)
        }
        backCanvas.drawBitmap(BitmapFactory.decodeResource(context.resources, popIcon),
                digitListWidth * popValue.length.toFloat(),
                DimenUtil.dp(if (isDarkMode) 6f else 12f, context).toFloat(), iconPaint)
        batView.setImageViewBitmap(R.id.value, backBitmap)

        // pop circle background
        val popCircleWidth = DimenUtil.dp(60f, context)
        // Used both as the shadow blur radius and as the inset of the circle, leaving the shadow
        // room inside the 60dp bitmap.
        val popCircleRadius = context.resources.getDimensionPixelOffset(R.dimen.pop_shadow_radius)
        backBitmap = Bitmap.createBitmap(popCircleWidth, popCircleWidth, ARGB_8888)
        backCanvas = Canvas(backBitmap)
        val ballPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = UiUtil.color(2)
            setShadowLayer(popCircleRadius.toFloat(), 0f, 0f,
                    context.resources.getColor(R.color.pop_shadow))
        }
        // The circle is centred in the bitmap and shrunk by the shadow radius so the blur is not
        // cut off at the bitmap edges.
        backCanvas.drawCircle((popCircleWidth / 2).toFloat(), (popCircleWidth / 2).toFloat(),
                (popCircleWidth / 2 - popCircleRadius).toFloat(), ballPaint)
        batView.setImageViewBitmap(R.id.pop_circle, backBitmap)

        // pop_icon
        batView.setImageViewBitmap(R.id.pop_icon, BitmapFactory.decodeResource(context.resources, iconMini))

        // trend
        val trendWidth = DimenUtil.dp(92f, context)
        val trendHeight = DimenUtil.dp(47f, context)
        val trendView = MathTrendView(context)
        // Adds 5 of headroom above the caller's axis top, so the highest point sits below the top
        // edge of the chart.
        trendView.maxPoint = yAxisMax.add(BigDecimal.valueOf(5))
        // The point count matches the list length, so every history point plus the current one is
        // plotted.
        trendView.maxCounts = chartPoints.size
        trendView.primaryPoints = chartPoints
        // The view is never attached to a window, so it is measured, laid out and drawn by hand
        // into a bitmap of the target size.
        trendView.measure(trendWidth, trendHeight)
        trendView.layout(0, 0, trendWidth, trendHeight)
        val trendBitmap = Bitmap.createBitmap(trendWidth, trendHeight, ARGB_8888)
        val trendCanvas = Canvas(trendBitmap)
        trendView.draw(trendCanvas)
        batView.setImageViewBitmap(R.id.trend, trendBitmap)

        batView.setOnClickPendingIntent(R.id.container, pendingIntent)
        return batView
    }

    /**
     * Renders the mini widget: a rounded background, the value with its unit icon, a filled circle
     * and the small metric icon. The whole container opens pendingIntent.
     */
    private fun buildMiniViews(context: Context, popValue: String, popIcon: Int, isDarkMode: Boolean,
                               iconMini: Int, pendingIntent: PendingIntent): RemoteViews {
        val batViews = RemoteViews(context.packageName, R.layout.widget_mini)
        val layoutWidth = context.resources.getDimensionPixelOffset(R.dimen.widget_mini_width)
        val layoutHeight = context.resources.getDimensionPixelOffset(R.dimen.widget_mini_height)
        val radius = context.resources.getDimensionPixelOffset(R.dimen.widget_radius)

        // background
        var bitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, ARGB_8888)
        var paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = UiUtil.color(0)
        var canvas = Canvas(bitmap)
        canvas.drawRoundRect(RectF(0f, 0f, layoutWidth.toFloat(), layoutHeight.toFloat()),
                radius.toFloat(), radius.toFloat(), paint)
        batViews.setImageViewBitmap(R.id.background, bitmap)

        // text
        val digitListWidth = DimenUtil.dp(14f, context)
        val digitTitleHeight = DimenUtil.dp(40f, context)
        // Sized to popValue's length at 14dp per character plus 12dp for the icon, so longer
        // values get a wider bitmap and the icon is not clipped.
        bitmap = Bitmap.createBitmap(digitListWidth * popValue.length + DimenUtil.dp(12f, context),
                digitTitleHeight, ARGB_8888)
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = UiUtil.color(2)
            textSize = DimenUtil.dp(24f, context).toFloat()
            typeface = UiUtil.typeface(context, "fonts/marvel.ttf")
        }
        canvas = Canvas(bitmap)
        canvas.drawText(popValue, 0f, DimenUtil.dp(28f, context).toFloat(), paint)
        val iconPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            colorFilter = LightingColorFilter(UiUtil.color(2), 0)
        }
        canvas.drawBitmap(BitmapFactory.decodeResource(context.resources, popIcon),
                digitListWidth * popValue.length.toFloat(),
                DimenUtil.dp(if (isDarkMode) 10f else 17f, context).toFloat(), iconPaint)
        batViews.setImageViewBitmap(R.id.value, bitmap)

        // pop circle
        val popCircleWidth = DimenUtil.dp(48f, context)
        val popCircleStroke = DimenUtil.dp(4f, context)
        // Half the width is the centre; the circle radius is inset by popCircleStroke, so a 48dp
        // bitmap holds a 20dp-radius disc.
        val popCircleRadius = popCircleWidth shr 1
        bitmap = Bitmap.createBitmap(popCircleWidth, popCircleWidth, ARGB_8888)
        canvas = Canvas(bitmap)
        val backPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backPaint.color = UiUtil.color(2)
        canvas.drawCircle(popCircleRadius.toFloat(), popCircleRadius.toFloat(),
                (popCircleRadius - popCircleStroke).toFloat(), backPaint)
        batViews.setImageViewBitmap(R.id.pop_circle, bitmap)

        // pop_icon
        batViews.setImageViewBitmap(R.id.pop_icon, BitmapFactory.decodeResource(context.resources, iconMini))
        batViews.setOnClickPendingIntent(R.id.container, pendingIntent)
        return batViews
    }

    /**
     * Same drawing steps as buildMiniViews, but it inflates the small layout, uses the small width
     * and height dimens and puts the text baseline at 27dp instead of 28dp.
     */
    private fun buildSmallViews(context: Context, popValue: String, popIcon: Int, isDarkMode: Boolean,
                               iconMini: Int, pendingIntent: PendingIntent): RemoteViews {
        val batViews = RemoteViews(context.packageName, R.layout.widget_small)
        val layoutWidth = context.resources.getDimensionPixelOffset(R.dimen.widget_small_width)
        val layoutHeight = context.resources.getDimensionPixelOffset(R.dimen.widget_small_height)
        val radius = context.resources.getDimensionPixelOffset(R.dimen.widget_radius)

        // background
        var bitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, ARGB_8888)
        var paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = UiUtil.color(0)
        var canvas = Canvas(bitmap)
        canvas.drawRoundRect(RectF(0f, 0f, layoutWidth.toFloat(), layoutHeight.toFloat()),
                radius.toFloat(), radius.toFloat(), paint)
        batViews.setImageViewBitmap(R.id.background, bitmap)

        // text
        val digitListWidth = DimenUtil.dp(14f, context)
        val digitTitleHeight = DimenUtil.dp(40f, context)
        // Width scales with the value's length: three characters give 3 * 14 + 12 = 54dp.
        bitmap = Bitmap.createBitmap(digitListWidth * popValue.length + DimenUtil.dp(12f, context),
                digitTitleHeight, ARGB_8888)
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = UiUtil.color(2)
            textSize = DimenUtil.dp(24f, context).toFloat()
            typeface = UiUtil.typeface(context, "fonts/marvel.ttf")
        }
        canvas = Canvas(bitmap)
        canvas.drawText(popValue, 0f, DimenUtil.dp(27f, context).toFloat(), paint)
        val iconPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            colorFilter = LightingColorFilter(UiUtil.color(2), 0)
        }
        canvas.drawBitmap(BitmapFactory.decodeResource(context.resources, popIcon),
                digitListWidth * popValue.length.toFloat(),
                DimenUtil.dp(if (isDarkMode) 10f else 17f, context).toFloat(), iconPaint)
        batViews.setImageViewBitmap(R.id.value, bitmap)

        // pop circle
        val popCircleWidth = DimenUtil.dp(48f, context)
        val popCircleStroke = DimenUtil.dp(4f, context)
        val popCircleRadius = popCircleWidth shr 1
        bitmap = Bitmap.createBitmap(popCircleWidth, popCircleWidth, ARGB_8888)
        canvas = Canvas(bitmap)
        val backPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        backPaint.color = UiUtil.color(2)
        canvas.drawCircle(popCircleRadius.toFloat(), popCircleRadius.toFloat(),
                (popCircleRadius - popCircleStroke).toFloat(), backPaint)
        batViews.setImageViewBitmap(R.id.pop_circle, bitmap)

        // pop_icon
        batViews.setImageViewBitmap(R.id.pop_icon, BitmapFactory.decodeResource(context.resources, iconMini))
        batViews.setOnClickPendingIntent(R.id.container, pendingIntent)
        return batViews
    }

    /**
     * Launches cls in a new task, clearing any task already holding it, so the activity opens
     * fresh from the widget.
     */
    private fun createActivityIntent(context: Context, cls: Class<*>): PendingIntent {
        val intent = Intent(context, cls)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // Passes the current counter as the request code and then increments it, so each
        // PendingIntent built here has a different code. Android does not treat PendingIntents
        // with different request codes as the same intent, so one does not replace another.
        return PendingIntentUtil.getActivityPendingIntent(context, intent, requestCode++)
    }

    /**
     * Builds an intent from the action string type alone, with no component or flags, and wraps it
     * as an activity PendingIntent with the next request code.
     */
    fun createActionIntent(context: Context, type: String): PendingIntent {
        val intent = Intent(type)
        return PendingIntentUtil.getActivityPendingIntent(context, intent, requestCode++)
    }
}
