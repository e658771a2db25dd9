/*
 * Drives a floating strip at the top of the screen that shows CPU, battery and memory readings. A
 * click toggles between a small view with one summary value and a big view with all three. A
 * single lazily created instance owns a handler on the main looper. Each public update and request
 * method only posts a message, and StatusHandler runs the work there. The constructor posts 1005
 * first, so createViews has built the views before any later message. StatusMoveListener saves
 * only the horizontal position, and placeWindow always uses y 0 and sizes both containers to the
 * status bar height.
 */
package com.caldazo.avengers.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.settings.PreferenceStore;
import com.caldazo.resources.R;
import com.caldazo.walkr.util.ViewUtils;
import com.caldazo.walkr.view.FloatingView;
import com.caldazo.walkr.view.ThemeButton;

/**
 * Manages the floating status bar. The small view shows one value,
 * whose default type depends on the application package:
 * marvel and stark show CPU,
 * hulk, thor and natasha show battery,
 * hawkeye and captain show memory.
 */
public class FloatingStatusManager {

    private FloatingView floatingView;
    private TextView cpuText;
    private TextView batText;
    private TextView ramText;
    /**
     * The only text of the small view; it mirrors whichever reading type selects.
     */
    private TextView summaryText;
    /**
     * The three icons are tinted in applyStyle with the same colour as the texts.
     */
    private ThemeButton cpuIcon;
    private ThemeButton batIcon;
    private ThemeButton ramIcon;
    private String type;
    private PreferenceStore preferences;

    /**
     * bigView and smallView are the two alternative contents of floatingView; each click listener
     * swaps in the other one.
     */
    private View bigView;
    private View smallView;

    private View.OnClickListener bigClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingView.setContentView(smallView);
        }
    };

    private View.OnClickListener smallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            floatingView.setContentView(bigView);
        }
    };

    /**
     * Bound to the main looper during field initialisation, before the constructor posts its first
     * message.
     */
    private StatusHandler handler = new StatusHandler(Looper.getMainLooper());

    /**
     * Same package defaults as the desktop window, but the override is read from its own key,
     * KEY_FLOATING_STATUS_TYPE, so the two windows can show different readings.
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
        return BaseApplication.getInstance().getPreferenceStore().getString("KEY_FLOATING_STATUS_TYPE", type);
    }

    public static boolean isSwitchOn() {
        return BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_FLOATING_STATUS_SWITCH", false);
    }

    public static boolean isTransparent() {
        return BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_FLOATING_STATUS_TRANS", false);
    }

    /**
     * The holder class creates the instance on the first call, once, under class-initialisation
     * locking.
     */
    public static FloatingStatusManager getInstance() {
        return StatusHolder.instance;
    }

    /**
     * Only queues view creation; every view field stays null until message 1005 is handled on the
     * main thread.
     */
    private FloatingStatusManager() {
        handler.sendMessage(handler.obtainMessage(1005));
    }

    /**
     * The small view is the first content, and the window stays hidden until requestPosition.
     * Style and one value of each kind are queued after wiring and handled after this method
     * returns.
     */
    private void createViews() {
        BaseApplication app = BaseApplication.getInstance();
        // Big and small views
        bigView = ViewUtils.inflate(app, R.layout.float_view_status_big);
        smallView = ViewUtils.inflate(app, R.layout.float_view_status_small);
        bigView.setOnClickListener(bigClickListener);
        smallView.setOnClickListener(smallClickListener);
        // get views and widgets
        cpuText = (TextView) bigView.findViewById(R.id.text_cpu);
        batText = (TextView) bigView.findViewById(R.id.text_bat);
        ramText = (TextView) bigView.findViewById(R.id.text_ram);
        summaryText = (TextView) smallView.findViewById(R.id.text_summary);
        cpuIcon = (ThemeButton) bigView.findViewById(R.id.icon_cpu);
        ramIcon = (ThemeButton) bigView.findViewById(R.id.icon_ram);
        batIcon = (ThemeButton) bigView.findViewById(R.id.icon_bat);
        // hook up the floating view
        floatingView = new FloatingView(app);
        floatingView.setContentView(smallView);
        floatingView.setMoveListener(new StatusMoveListener());
        floatingView.setMoveDirection(FloatingView.MoveDirection.DIRECTION_TOP);

        preferences = BaseApplication.getInstance().getPreferenceStore();
        // type must be set before the queued text messages run, because each setter compares
        // against it.
        type = readType(app);

        requestStyle();
        updateCpu(FormatUtils.formatTemperature(CpuManager.getUsage()));

        MarvelModel.BatteryInfo batteryInfo = BatteryManager.readBatteryInfo();
        updateBat(FormatUtils.formatTemperature(batteryInfo.temperature));
        updateRam(String.valueOf(MemoryManager.getUsedPercent(app)) + "%");
    }

    /**
     * The big view text is always updated, but summaryText copies it only when CPU is selected;
     * the battery and memory setters follow the same pattern.
     */
    private void setCpuText(String text) {
        cpuText.setText(text);
        if (type.equals("FLOATING_TYPE_CPU")) {
            summaryText.setText(text);
        }
    }

    private void setBatText(String text) {
        batText.setText(text);
        if (type.equals("FLOATING_TYPE_BAT")) {
            summaryText.setText(text);
        }
    }

    private void setRamText(String text) {
        ramText.setText(text);
        if (type.equals("FLOATING_TYPE_RAM")) {
            summaryText.setText(text);
        }
    }

    /**
     * Shows the window at the top edge, then fixes the height of both views' containers, so
     * toggling between them keeps the same height.
     */
    private void placeWindow() {
        DisplayMetrics dm = BaseApplication.getInstance().getResources().getDisplayMetrics();
        int viewWidth = floatingView.getLayoutParams().width;
        int posX = preferences.getInt("FLOATING_STATUS_POS_X", dm.widthPixels / 2);
        // The stored or default x is shifted left by half the view width. On a 1080-pixel-wide
        // screen with nothing saved and a view width of 200, posX becomes 540 - 100 = 440.
        posX -= viewWidth / 2;
        floatingView.setPosition(posX, 0);
        floatingView.show();
        Context context = BaseApplication.getInstance().getApplicationContext();
        // Uses the status bar height, but never less than 18 dp.
        int height = Math.max(ViewUtils.getStatusBarHeight(context), ViewUtils.dpToPx(18, context));
        View bigLayout = bigView.findViewById(R.id.float_container);
        ViewGroup.LayoutParams params = bigLayout.getLayoutParams();
        // Skipped when the container has no layout params yet.
        if (params != null) {
            params.height = height;
            bigLayout.setLayoutParams(params);
        }
        View smallLayout = smallView.findViewById(R.id.float_container);
        params = smallLayout.getLayoutParams();
        if (params != null) {
            params.height = height;
            smallLayout.setLayoutParams(params);
        }
    }

    private void hideWindow() {
        floatingView.hide();
    }

    private void applyStyle() {
        // Only the container backgrounds change here; the view sizes and positions stay as they
        // are.
        if (isTransparent()) {
            bigView.findViewById(R.id.float_container).setBackgroundResource(R.color.transparent);
            smallView.findViewById(R.id.float_container).setBackgroundResource(R.color.transparent);
        } else {
            bigView.findViewById(R.id.float_container).setBackgroundResource(R.drawable.background_float);
            smallView.findViewById(R.id.float_container).setBackgroundResource(R.drawable.background_float);
        }
        // Grey text and icons are used only when both the monitor and background-mode preferences
        // are on; any other combination gives white.
        if (BaseApplication.getInstance().getPreferenceStore().getMonitorEnabled() &&
                BaseApplication.getInstance().getPreferenceStore().getBackgroundMode()) {
            // The colour is resolved through the icon's context, which exists only after
            // createViews.
            int color = ContextCompat.getColor(cpuIcon.getContext(), R.color.grey_40);
            cpuText.setTextColor(color);
            batText.setTextColor(color);
            ramText.setTextColor(color);
            summaryText.setTextColor(color);
            cpuIcon.setIconColor(R.drawable.mini_cpu, color);
            batIcon.setIconColor(R.drawable.mini_bat, color);
            ramIcon.setIconColor(R.drawable.mini_ram, color);
        } else {
            int color = ContextCompat.getColor(cpuIcon.getContext(), R.color.white_no_transparency);
            cpuText.setTextColor(color);
            batText.setTextColor(color);
            ramText.setTextColor(color);
            summaryText.setTextColor(color);
            cpuIcon.setIconColor(R.drawable.mini_cpu, color);
            batIcon.setIconColor(R.drawable.mini_bat, color);
            ramIcon.setIconColor(R.drawable.mini_ram, color);
        }
    }

    /**
     * Rereads the type and queues a fresh value for the selected kind only, so summaryText
     * switches at once while the other big-view texts keep their old values.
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
     * Can be called from any thread: the string is carried in msg.obj and applied by setCpuText on
     * the main thread. updateBat and updateRam behave the same way.
     */
    public void updateCpu(String cpu) {
        Message msg = handler.obtainMessage(1000);
        msg.obj = cpu;
        handler.sendMessage(msg);
    }

    /**
     * Message 1006 runs placeWindow, which both positions and shows the strip.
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
     * Hides the window but keeps the views for a later requestPosition.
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
     * Call after the transparency, monitor or background-mode preferences change.
     */
    public void requestStyle() {
        Message msg = handler.obtainMessage(1004);
        handler.sendMessage(msg);
    }

    /**
     * Call after KEY_FLOATING_STATUS_TYPE changes.
     */
    public void requestTypeRefresh() {
        Message msg = handler.obtainMessage(1003);
        handler.sendMessage(msg);
    }

    /**
     * Runs every message on the main looper; codes not listed are ignored.
     */
    private class StatusHandler extends Handler {

        StatusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1005:
                    createViews();
                    break;
                case 1006:
                    placeWindow();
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
     * Stores only x: vertical movement is never persisted, because placeWindow always puts the
     * strip at y 0.
     */
    private class StatusMoveListener implements FloatingView.MoveListener {
        /**
         * Starts at 0, so a drag that leaves x at 0 is not written.
         */
        private int lastX;

        StatusMoveListener() {
            lastX = 0;
        }

        @Override
        public void onMove(int x, int y) {
            if (lastX != x) {
                lastX = x;
                preferences.putInt("FLOATING_STATUS_POS_X", lastX);
            }
        }
    }

    private static class StatusHolder {
        private static final FloatingStatusManager instance = new FloatingStatusManager();
    }
}
