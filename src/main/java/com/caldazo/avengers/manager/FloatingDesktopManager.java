/*
 * Drives a draggable floating window that shows CPU, battery and memory readings, switching on
 * click between a compact circle and a larger rectangle. A single instance is created lazily
 * through the holder class and owns a handler on the main looper. Each public update and request
 * method only posts a message, and DesktopHandler does the work, so callers on other threads never
 * touch the views. The constructor posts 1005 before any caller can reach the instance, so
 * createViews runs before every later message. The circle mirrors only the reading picked by type,
 * and DesktopMoveListener saves positions for restorePosition.
 */
package com.caldazo.avengers.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.avengers.view.FloatCircleView;
import com.caldazo.avengers.view.FloatRectView;
import com.caldazo.resources.R;
import com.caldazo.walkr.util.ViewUtils;
import com.caldazo.walkr.view.FloatingView;

/**
 * Manages the floating desktop window. The circle view shows one value,
 * whose default type depends on the application package:
 * marvel and stark show CPU,
 * hulk, thor and natasha show battery,
 * hawkeye and captain show memory.
 */
public class FloatingDesktopManager {

    private FloatingView floatingView;
    private TextView cpuText;
    private TextView batText;
    private TextView ramText;
    private FloatCircleView circleWidget;
    private FloatRectView rectWidget;
    /**
     * Holds one of the FLOATING_TYPE_ strings from readType and decides which setter also writes
     * into circleWidget.
     */
    private String type;
    private PreferenceStore preferences;

    /**
     * circleView and rectView are the two alternative contents of floatingView; each click
     * listener swaps in the other one.
     */
    private View circleView;
    private View rectView;

    private View.OnClickListener circleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingView.setContentView(rectView);
        }
    };

    private View.OnClickListener rectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingView.setContentView(circleView);
        }
    };

    /**
     * Bound to the main looper during field initialisation, which runs before the constructor body
     * posts its first message.
     */
    private DesktopHandler handler = new DesktopHandler(Looper.getMainLooper());

    /**
     * The package name supplies only the default; a value stored under KEY_FLOATING_DESKTOP_TYPE
     * is returned instead when present. A package not listed falls through to the stark case and
     * defaults to CPU.
     */
    public static String readType(Context context) {
        String type;
        switch (context.getPackageName()) {
            case "com.caldazo.marvel":
                type = "FLOATING_TYPE_CPU";
                break;
            case "com.caldazo.hulk":
                type = "FLOATING_TYPE_BAT";
                break;
            case "com.caldazo.natasha":
                type = "FLOATING_TYPE_BAT";
                break;
            case "com.caldazo.thor":
                type = "FLOATING_TYPE_BAT";
                break;
            case "com.caldazo.captain":
                type = "FLOATING_TYPE_RAM";
                break;
            case "com.caldazo.hawkeye":
                type = "FLOATING_TYPE_RAM";
                break;
            case "com.caldazo.stark":
            default:
                type = "FLOATING_TYPE_CPU";
        }
        return BaseApplication.getInstance().getPreferenceStore().getString("KEY_FLOATING_DESKTOP_TYPE", type);
    }

    /**
     * Both flags read false until a value is stored under their keys.
     */
    public static boolean isSwitchOn() {
        return BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_FLOATING_DESKTOP_SWITCH", false);
    }

    public static boolean isTransparent() {
        return BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_FLOATING_DESKTOP_TRANS", false);
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * only once, with class initialisation guarding concurrent first calls.
     */
    public static FloatingDesktopManager getInstance() {
        return DesktopHolder.instance;
    }

    /**
     * Only queues view creation; floatingView and the text views stay null until message 1005 is
     * handled on the main thread.
     */
    private FloatingDesktopManager() {
        handler.sendMessage(handler.obtainMessage(1005));
    }

    /**
     * After wiring both views, it queues a style pass and one value of each kind through the
     * public methods. Those messages are handled after this method returns, and the circle starts
     * with the value that matches type.
     */
    private void createViews() {
        BaseApplication app = BaseApplication.getInstance();
        // Circle view
        circleView = ViewUtils.inflate(app, R.layout.float_view_circle);
        circleView.setOnClickListener(circleClickListener);
        // Rect view
        rectView = ViewUtils.inflate(app, R.layout.float_view_rect);
        rectView.setOnClickListener(rectClickListener);
        // get views and widgets
        circleWidget = (FloatCircleView) circleView.findViewById(R.id.float_circle);
        rectWidget = (FloatRectView) rectView.findViewById(R.id.float_rect);
        cpuText = (TextView) rectView.findViewById(R.id.text_cpu);
        batText = (TextView) rectView.findViewById(R.id.text_bat);
        ramText = (TextView) rectView.findViewById(R.id.text_ram);
        // hook up the floating view
        floatingView = new FloatingView(app);
        // The circle is the first content, but the window is not shown until requestPosition is
        // called.
        floatingView.setContentView(circleView);
        floatingView.setMoveListener(new DesktopMoveListener());

        preferences = BaseApplication.getInstance().getPreferenceStore();
        // type must be set before the queued text messages run, since each setter compares against
        // it.
        type = readType(app);

        requestStyle();
        updateCpu(FormatUtils.formatTemperature(CpuManager.getUsage()));

        MarvelModel.BatteryInfo batteryInfo = BatteryManager.readBatteryInfo();
        updateBat(FormatUtils.formatTemperature(batteryInfo.temperature));
        updateRam(String.valueOf(MemoryManager.getUsedPercent(app)) + "%");
    }

    /**
     * The rectangle text is always updated, but the circle copies it only when CPU is the selected
     * type; the battery and memory setters follow the same pattern.
     */
    private void setCpuText(String text) {
        cpuText.setText(text);
        if (type.equals("FLOATING_TYPE_CPU")) {
            circleWidget.setText(text);
        }
    }

    private void setBatText(String text) {
        batText.setText(text);
        if (type.equals("FLOATING_TYPE_BAT")) {
            circleWidget.setText(text);
        }
    }

    private void setRamText(String text) {
        ramText.setText(text);
        if (type.equals("FLOATING_TYPE_RAM")) {
            circleWidget.setText(text);
        }
    }

    /**
     * Falls back to x 0 and y 300 dp when no position has been saved, then shows the window, so
     * requestPosition is also what makes it visible.
     */
    private void restorePosition() {
        int y = ViewUtils.dpToPx(300, BaseApplication.getInstance().getApplicationContext());
        int x = preferences.getInt("FLOATING_DESKTOP_POS_X", 0);
        y = preferences.getInt("FLOATING_DESKTOP_POS_Y", y);
        floatingView.setPosition(x, y);
        floatingView.show();
    }

    private void hideWindow() {
        floatingView.hide();
    }

    private void applyStyle() {
        Context context = BaseApplication.getInstance().getApplicationContext();
        // Transparent mode paints every colour slot with the same 20 percent black; otherwise the
        // colours come from the current theme.
        if (isTransparent()) {
            int transColor = ContextCompat.getColor(context, R.color.black_20_transparency);
            rectWidget.setColors(transColor, transColor);
            circleWidget.setColors(transColor, transColor, transColor);

        } else {
            rectWidget.setColors(
                    ThemeHelper.getPrimaryColor(context),
                    ThemeHelper.getTransColor(context));
            circleWidget.setColors(
                    ThemeHelper.getPrimaryColor(context),
                    ThemeHelper.getDarkColor(context),
                    ThemeHelper.getTransColor(context));
        }
    }

    /**
     * Rereads the type, then queues a fresh value only for the selected kind, so the circle picks
     * it up. The other two rectangle texts keep their previous values.
     */
    private void refreshType() {
        type = readType(BaseApplication.getInstance().getApplicationContext());
        switch (type) {
            case "FLOATING_TYPE_CPU":
                updateCpu(FormatUtils.formatTemperature(CpuManager.getUsage()));
                break;
            case "FLOATING_TYPE_BAT":
                MarvelModel.BatteryInfo batteryInfo = BatteryManager.readBatteryInfo();
                updateBat(FormatUtils.formatTemperature(batteryInfo.temperature));
                break;
            case "FLOATING_TYPE_RAM":
                updateRam(String.valueOf(MemoryManager.getUsedPercent(BaseApplication.getInstance().getApplicationContext())) + "%");
                break;
        }
    }

    /**
     * Can be called from any thread: the string travels in msg.obj and setCpuText applies it on
     * the main thread. updateBat and updateRam work the same way.
     */
    public void updateCpu(String cpu) {
        Message msg = handler.obtainMessage(1000);
        msg.obj = cpu;
        handler.sendMessage(msg);
    }

    /**
     * Message 1006 restores the saved position and shows the window.
     */
    public void requestPosition() {
        Message msg = handler.obtainMessage(1006);
        handler.sendMessage(msg);
    }

    public void updateBat(String bat) {
        Message msg = handler.obtainMessage(1001);
        msg.obj = bat;
        handler.sendMessage(msg);
    }

    /**
     * Hides the window but keeps the views, so a later requestPosition can show it again.
     */
    public void requestHide() {
        Message msg = handler.obtainMessage(1007);
        handler.sendMessage(msg);
    }

    public void updateRam(String ram) {
        Message msg = handler.obtainMessage(1002);
        msg.obj = ram;
        handler.sendMessage(msg);
    }

    /**
     * Call after the transparency flag or the theme changes, so applyStyle repaints both views.
     */
    public void requestStyle() {
        Message msg = handler.obtainMessage(1004);
        handler.sendMessage(msg);
    }

    /**
     * Call after the stored type preference changes, so the circle switches to the newly selected
     * reading.
     */
    public void requestTypeRefresh() {
        Message msg = handler.obtainMessage(1003);
        handler.sendMessage(msg);
    }

    /**
     * Runs every message on the main looper; codes not listed are ignored.
     */
    private class DesktopHandler extends Handler {

        DesktopHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1005:
                    createViews();
                    break;
                case 1006:
                    restorePosition();
                    break;
                case 1007:
                    hideWindow();
                    break;
                case 1004:
                    applyStyle();
                    break;
                case 1003:
                    refreshType();
                    break;
                case 1000:
                    setCpuText((String) msg.obj);
                    break;
                case 1001:
                    setBatText((String) msg.obj);
                    break;
                case 1002:
                    setRamText((String) msg.obj);
                    break;
            }
        }
    }

    /**
     * Persists the window position while it is dragged, writing each coordinate only when it has
     * changed.
     */
    private class DesktopMoveListener implements FloatingView.MoveListener {

        /**
         * Both start at 0, so a first move to (0, 500) stores FLOATING_DESKTOP_POS_Y as 500 and
         * writes no x.
         */
        private int lastX;
        private int lastY;

        DesktopMoveListener() {
            lastX = 0;
            lastY = 0;
        }

        @Override
        public void onMove(int x, int y) {
            if (lastX != x) {
                lastX = x;
                preferences.putInt("FLOATING_DESKTOP_POS_X", lastX);
            }
            if (lastY != y) {
                lastY = y;
                preferences.putInt("FLOATING_DESKTOP_POS_Y", lastY);
            }
        }
    }

    private static class DesktopHolder {
        private static final FloatingDesktopManager instance = new FloatingDesktopManager();
    }
}
