/*
 * Builds RemoteViews snapshots for four kinds of home-screen widget. A chart is drawn off screen:
 * a custom view is created, measured and laid out at a fixed dp size, and drawn into an ARGB_8888
 * bitmap. That bitmap is then set on an ImageView of the RemoteViews. Text fields come from
 * battery, CPU and memory readings and from history lists held by the application's managers.
 * Click targets are PendingIntents that open either an activity chosen by action name or
 * ThemeActivity showing the boost fragment. Chart colors come from ThemeHelper at build time, so
 * the next rebuild reflects a theme change.
 */
package com.caldazo.avengers.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RemoteViews;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.BoostFragment;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.view.FloatCircleView;
import com.caldazo.avengers.view.MathCircleView;
import com.caldazo.avengers.view.MathCurveView;
import com.caldazo.avengers.view.MathLevelView;
import com.caldazo.res.R;
import com.caldazo.walkr.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class WidgetViews {
    /**
     * Tells ThemeActivity which fragment to show by passing the fragment's class name as an extra.
     */
    private static PendingIntent createBoostPendingIntent(Context context) {
        Intent boostIntent = new Intent(context, ThemeActivity.class);
        boostIntent.putExtra("fragment_name", BoostFragment.class.getName());
        return PendingIntent.getActivity(context, 0, boostIntent, 0);
    }

    /**
     * This is an implicit intent carrying only an action string, so the activity that opens is the
     * one whose manifest filter declares that action.
     */
    public static PendingIntent createActivityPendingIntent(Context context, String actionName) {
        Intent intent = new Intent(actionName);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * The text shows battery temperature, CPU temperature and used memory percent. The body opens
     * the action-named activity, and the boost area opens the boost screen.
     */
    public static RemoteViews buildMarvelWidget(Context context, int layoutId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        // 文本信息
        remoteViews.setTextViewText(R.id.text_bat,
                FormatUtils.formatTemperature(BatteryManager.readBatteryInfo().temperature));
        remoteViews.setTextViewText(R.id.text_cpu,
                FormatUtils.formatTemperature(CpuManager.getTemperature()));
        remoteViews.setTextViewText(R.id.text_ram,
                String.valueOf(MemoryManager.getUsedPercent(context)) + "%");
        // 点击事件
        remoteViews.setOnClickPendingIntent(R.id.content_container, createActivityPendingIntent(context, "CPU_OPEN_MARVEL"));
        remoteViews.setOnClickPendingIntent(R.id.boost_container, createBoostPendingIntent(context));

        return remoteViews;
    }

    public static RemoteViews buildCpuWidget(Context context, int layoutId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        // 曲线
        int width = ViewUtils.dpToPx(135, context);
        int height = ViewUtils.dpToPx(90, context);
        List<Integer> result = BaseApplication.getInstance().getCpuManager().getHistory();
        List<Float> values = new ArrayList<>();
        // The manager history holds integers, while the curve view takes floats, so each sample is
        // widened here.
        for (Integer i : result) values.add(i.floatValue());
        MathCurveView curveView = new MathCurveView(context);
        // Points are scaled against a fixed maximum of 100, so each sample is plotted as a
        // percentage.
        curveView.setMaxValue(100l);
        curveView.setPoints(values);
        curveView.measure(width, height);
        // The view is never attached to a window, so measure and layout must run before draw to
        // give it bounds.
        curveView.layout(0, 0, width, height);
        Bitmap curveImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The color must be set before draw, because the bitmap captures the view as it is drawn.
        curveView.setCurveColor(ThemeHelper.getPrimaryColor(context));
        curveView.draw(new Canvas(curveImage));
        remoteViews.setImageViewBitmap(R.id.curve_content, curveImage);

        // 饼状图
        int percent;
        // The pie shows the newest history sample, or a live reading when the history is still
        // empty.
        if (result.size() > 0) {
            percent = result.get(result.size() - 1);
        } else {
            percent = CpuManager.getCurrentPercent();
        }
        MathCircleView mathCircleView = new MathCircleView(context);
        int circleWidth = ViewUtils.dpToPx(105, context);
        int circleHeight = ViewUtils.dpToPx(105, context);

        mathCircleView.measure(circleWidth, circleHeight);
        mathCircleView.layout(0, 0, circleWidth, circleHeight);
        mathCircleView.setStart(270);
        mathCircleView.setRadii(ViewUtils.dpToPx(50, context), ViewUtils.dpToPx(30, context));
        mathCircleView.setProgressColor(ThemeHelper.getPrimaryColor(context));
        mathCircleView.reset();
        // This converts percent to degrees in integer math, multiplying first. For example, 45
        // gives 45 * 360 / 100 = 162, and 1 gives 3 rather than 0.
        mathCircleView.setProgress(percent * 360 / 100, false);
        Bitmap circleImage = Bitmap.createBitmap(circleWidth, circleHeight, Bitmap.Config.ARGB_8888);
        mathCircleView.draw(new Canvas(circleImage));
        remoteViews.setImageViewBitmap(R.id.pie_content, circleImage);
        remoteViews.setTextViewText(R.id.pie_percent, String.valueOf(percent));

        // 文本信息
        remoteViews.setTextViewText(R.id.cpu_temp,
                FormatUtils.formatTemperature(CpuManager.getTemperature()));
        remoteViews.setTextViewText(R.id.max_freq,
                FormatUtils.formatFrequency((long) CpuManager.getMaxFreq()));
        remoteViews.setTextViewText(R.id.min_freq,
                FormatUtils.formatFrequency((long) CpuManager.getMinFreq()));

        // 点击事件
        remoteViews.setOnClickPendingIntent(R.id.widget_container, createActivityPendingIntent(context, "CPU_OPEN_MARVEL"));
        return remoteViews;
    }

    public static RemoteViews buildRamWidget(Context context, int layoutId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        // 曲线
        int width = ViewUtils.dpToPx(225, context);
        int height = ViewUtils.dpToPx(90, context);
        List<Integer> result = BaseApplication.getInstance().getRamManager().getHistory();
        List<Float> values = new ArrayList<>();
        for (Integer i : result) values.add(i.floatValue());
        MathCurveView curveView = new MathCurveView(context);
        curveView.setMaxValue(100l);
        curveView.setPoints(values);
        curveView.measure(width, height);
        curveView.layout(0, 0, width, height);
        Bitmap curveImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        curveView.setCurveColor(ThemeHelper.getPrimaryColor(context));
        curveView.draw(new Canvas(curveImage));
        remoteViews.setImageViewBitmap(R.id.curve_content, curveImage);

        // Boost 按钮
        FloatCircleView floatCircleView = new FloatCircleView(context);
        int circleWidth = ViewUtils.dpToPx(68, context);
        int circleHeight = ViewUtils.dpToPx(68, context);
        floatCircleView.setIcon(R.drawable.mem_boost);
        floatCircleView.setPadding(ViewUtils.dpToPx(3, context));
        floatCircleView.measure(circleWidth, circleHeight);
        floatCircleView.layout(0, 0, circleWidth, circleHeight);
        Bitmap circleImage = Bitmap.createBitmap(circleWidth, circleHeight, Bitmap.Config.ARGB_8888);
        floatCircleView.draw(new Canvas(circleImage));
        remoteViews.setImageViewBitmap(R.id.ram_clean, circleImage);
        remoteViews.setOnClickPendingIntent(R.id.ram_clean, createBoostPendingIntent(context));

        // 文字信息
        int percent;
        // As in the CPU widget, the newest history sample is preferred, with a live used-memory
        // reading when the history is empty.
        if (result.size() > 0) {
            percent = result.get(result.size() - 1);
        } else {
            percent = MemoryManager.getUsedPercent(context);
        }
        remoteViews.setTextViewText(R.id.ram_percent,
                String.valueOf(percent) + "%");

        // 点击事件
        remoteViews.setOnClickPendingIntent(R.id.widget_container, createActivityPendingIntent(context, "RAM_OPEN_MARVEL"));
        return remoteViews;
    }

    public static RemoteViews buildBatWidget(Context context, int layoutId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);

        // 曲线
        int width = ViewUtils.dpToPx(200, context);
        int height = ViewUtils.dpToPx(120, context);
        List<Integer> result = BaseApplication.getInstance().getBatteryManager().getHistory();
        List<Float> values = new ArrayList<>();
        for (Integer i : result) values.add(i.floatValue());
        MathCurveView curveView = new MathCurveView(context);
        curveView.setMaxValue(100l);
        curveView.setPoints(values);
        // The horizontal range is set to the number of samples, so it follows the history length.
        curveView.setMaxX(values.size());
        curveView.measure(width, height);
        curveView.layout(0, 0, width, height);
        Bitmap curveImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        curveView.setCurveColor(ThemeHelper.getPrimaryColor(context));
        curveView.draw(new Canvas(curveImage));
        remoteViews.setImageViewBitmap(R.id.curve_content, curveImage);

        // 柱状图
        MarvelModel.BatteryInfo batteryInfo = BatteryManager.readBatteryInfo();
        // batteryInfo.percent is scaled by 100 and truncated by the int cast, so 0.567 becomes 56.
        // The same value drives the level bar and its text.
        int percent = (int) (batteryInfo.percent * 100);
        MathLevelView levelView = new MathLevelView(context);
        levelView.setInnerColor(ThemeHelper.getPrimaryColor(context));
        levelView.setPercent(percent);
        int levelWidth = ViewUtils.dpToPx(54, context);
        int levelHeight = ViewUtils.dpToPx(89, context);
        levelView.measure(levelWidth, levelHeight);
        levelView.layout(0, 0, levelWidth, levelHeight);
        Bitmap levelImage = Bitmap.createBitmap(levelWidth, levelHeight, Bitmap.Config.ARGB_8888);
        levelView.draw(new Canvas(levelImage));
        remoteViews.setImageViewBitmap(R.id.histogram_content, levelImage);

        // 文本信息
        remoteViews.setTextViewText(R.id.histogram_percent, String.valueOf(percent) + "%");
        remoteViews.setTextViewText(R.id.bat_temp, FormatUtils.formatTemperature(batteryInfo.temperature));
        // 1、2、4：AC、USB、无线充电中
        if (batteryInfo.plugged == android.os.BatteryManager.BATTERY_PLUGGED_AC ||
                batteryInfo.plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB ||
                batteryInfo.plugged == android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            // When the device is charging, the title and value show remaining charge time. Any
            // other plugged value, including unplugged, takes the discharge branch.
            remoteViews.setTextViewText(R.id.bat_remain_title, context.getString(R.string.bat_info_charge));
            remoteViews.setTextViewText(R.id.bat_remain, FormatUtils.formatMinutes(DeviceHelper.getRemainingCharge()));
        } else {
            remoteViews.setTextViewText(R.id.bat_remain_title, context.getString(R.string.bat_info_remain));
            remoteViews.setTextViewText(R.id.bat_remain, FormatUtils.formatMinutes(DeviceHelper.getRemainingDischarge()));
        }

        // 点击事件
        remoteViews.setOnClickPendingIntent(R.id.widget_container, createActivityPendingIntent(context, "BAT_OPEN_MARVEL"));
        return remoteViews;
    }
}
