/*
 * Draws the two home-screen widgets and carries out their taps. updateEntry and updateCombine each
 * build fresh RemoteViews, fill them and push them to one widget id. Both share bindEntry, which
 * writes the on/off labels and the battery percent and sets the six entry tap intents. Each tap is
 * a broadcast to the widget's provider class with an action name from the arrays. A click method
 * then either toggles a setting and calls refresh, which redraws every placed widget of both
 * kinds, or opens a screen in a new task.
 */
package widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.BatSaveActivity;
import com.caldazo.avengers.activity.PermissionActivity;
import com.caldazo.avengers.activity.ThemeActivity;
import com.caldazo.avengers.fragment.MemCleanFragment;
import com.caldazo.avengers.helper.EventBusHelper;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.manager.FloatingDesktopManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.utils.SystemSettingsUtils;
import com.caldazo.avengers.widget.WidgetCombine;
import com.caldazo.avengers.widget.WidgetEntry;
import com.caldazo.res.R;

import de.greenrobot.event.EventBus;

/**
 * The quick-settings widgets: the entry widget's toggles and shortcuts, and the combined widget,
 * which adds the time, storage, sensor, apps and floating window entries. A toggle changes the
 * device setting and redraws both widgets; a shortcut opens its screen.
 */
public class WidgetActions {
    /**
     * ENTRY_ACTIONS and ENTRY_VIEWS are read as pairs by index, and so are COMBINE_ACTIONS and
     * COMBINE_VIEWS. Each pair of arrays must keep the same length and order.
     */
    private static final String[] ENTRY_ACTIONS = {"click_wifi", "click_net", "click_bluetooth", "click_gps",
            "click_battery", "click_setting"};
    private static final int[] ENTRY_VIEWS = {R.id.widget_wifi, R.id.widget_net, R.id.widget_bluetooth, R.id.widget_gps,
            R.id.widget_battery, R.id.widget_setting};
    private static final String[] COMBINE_ACTIONS = {"click_time", "click_storage", "click_sensor", "click_apps",
            "click_floating"};
    private static final int[] COMBINE_VIEWS = {R.id.widget_time, R.id.widget_storage, R.id.widget_sensor,
            R.id.widget_apps, R.id.widget_floating};

    public static void updateEntry(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_entry);
        bindEntry(context, views, WidgetEntry.class);
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
    }

    public static void updateCombine(Context context, int widgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_combine);
        bindEntry(context, views, WidgetCombine.class);
        // The time is written as text in the device's 12- or 24-hour format, so the widget shows
        // the moment of the last redraw.
        views.setTextViewText(R.id.widget_time, android.text.format.DateFormat.getTimeFormat(context).format(new java.util.Date()));
        long total = MemoryManager.getTotalStorage();
        // Used storage as a percent. Multiplying before dividing keeps precision in long
        // arithmetic: a total of 64 with 16 free gives 48 * 100 / 64 = 75. A zero total gives 0
        // instead of dividing by zero.
        int storageUsed = total > 0 ? (int) ((total - MemoryManager.getAvailableStorage()) * 100 / total) : 0;
        views.setTextViewText(R.id.widget_storage, context.getString(R.string.widget_storage, storageUsed));
        views.setTextViewText(R.id.widget_sensor, context.getString(R.string.widget_sensor,
                BatteryManager.readBatteryInfo().temperature));
        views.setTextViewText(R.id.widget_apps, context.getString(R.string.widget_apps,
                context.getPackageManager().getInstalledApplications(0).size()));
        views.setTextViewText(R.id.widget_floating, state(context, R.string.float_desktop, FloatingDesktopManager.isSwitchOn()));
        for (int i = 0; i < COMBINE_ACTIONS.length; i++) {
            // Request codes 100 to 104 do not overlap the entry taps' codes 0 to 5 set in
            // bindEntry.
            views.setOnClickPendingIntent(COMBINE_VIEWS[i], click(context, WidgetCombine.class, COMBINE_ACTIONS[i], 100 + i));
        }
        AppWidgetManager.getInstance(context).updateAppWidget(widgetId, views);
    }

    private static void bindEntry(Context context, RemoteViews views, Class<?> provider) {
        views.setTextViewText(R.id.widget_wifi, state(context, R.string.wifi, SystemSettingsUtils.isWifiEnabled(context)));
        views.setTextViewText(R.id.widget_net, state(context, R.string.widget_net, SystemSettingsUtils.isMobileDataEnabled(context)));
        views.setTextViewText(R.id.widget_bluetooth, state(context, R.string.bluetooth, SystemSettingsUtils.isBluetoothEnabled(context)));
        views.setTextViewText(R.id.widget_gps, state(context, R.string.widget_gps, SystemSettingsUtils.isGpsEnabled(context)));
        // percent is treated as a 0-to-1 fraction, scaled and truncated: 0.876 shows as 87%.
        views.setTextViewText(R.id.widget_battery, (int) (BatteryManager.readBatteryInfo().percent * 100) + "%");
        for (int i = 0; i < ENTRY_ACTIONS.length; i++) {
            // The provider class is passed in, so the combined widget's entry taps are broadcast
            // to WidgetCombine rather than WidgetEntry.
            views.setOnClickPendingIntent(ENTRY_VIEWS[i], click(context, provider, ENTRY_ACTIONS[i], i));
        }
    }

    private static String state(Context context, int name, boolean on) {
        // The on and off strings are format strings that take the setting's name as their
        // argument.
        return context.getString(on ? R.string.widget_on : R.string.widget_off, context.getString(name));
    }

    private static PendingIntent click(Context context, Class<?> provider, String action, int requestCode) {
        // setClass makes the broadcast explicit to the given provider. FLAG_IMMUTABLE keeps the
        // holder of the PendingIntent from filling in or altering the intent.
        Intent intent = new Intent(action).setClass(context, provider);
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** Redraws every placed entry and combined widget. */
    private static void refresh(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // getAppWidgetIds returns an empty array when no widget of that kind is placed, so the
        // loop then does nothing.
        for (int id : manager.getAppWidgetIds(new ComponentName(context, WidgetEntry.class))) {
            updateEntry(context, id);
        }
        for (int id : manager.getAppWidgetIds(new ComponentName(context, WidgetCombine.class))) {
            updateCombine(context, id);
        }
    }

    private static void open(Context context, Intent intent) {
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void clickWifi(Context context) {
        // Reads the current state and writes its opposite, then redraws both widget kinds so their
        // labels follow.
        SystemSettingsUtils.setWifiEnabled(context, !SystemSettingsUtils.isWifiEnabled(context));
        refresh(context);
    }

    /** Apps cannot switch mobile data: this opens its settings. */
    public static void clickNet(Context context) {
        open(context, new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
    }

    public static void clickBluetooth(Context context) {
        SystemSettingsUtils.setBluetoothEnabled(context, !SystemSettingsUtils.isBluetoothEnabled(context));
        refresh(context);
    }

    /** Apps cannot switch location: this opens its settings. */
    public static void clickGps(Context context) {
        open(context, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static void clickBattery(Context context) {
        open(context, new Intent(context, BatSaveActivity.class));
    }

    public static void clickSetting(Context context) {
        open(context, new Intent(Settings.ACTION_SETTINGS));
    }

    public static void clickTime(Context context) {
        open(context, new Intent(Settings.ACTION_DATE_SETTINGS));
    }

    public static void clickStorage(Context context) {
        open(context, new Intent(context, ThemeActivity.class).putExtra("fragment_name", MemCleanFragment.class.getName()));
    }

    /** The readings of the device's sensors are on the app's home screen. */
    public static void clickSensor(Context context) {
        // An implicit intent by action name only. startActivity throws ActivityNotFoundException
        // if no activity declares that action.
        open(context, new Intent("CPU_OPEN_MARVEL"));
    }

    public static void clickApps(Context context) {
        open(context, new Intent(Settings.ACTION_APPLICATION_SETTINGS));
    }

    /** Switches the floating window, asking for the overlay permission first. */
    public static void clickFloating(Context context) {
        // Without the overlay permission, the tap only opens the permission screen and returns,
        // leaving the switch as it was.
        if (!SystemSettingsUtils.canDrawOverlays(context)) {
            open(context, new Intent(context, PermissionActivity.class)
                    .putExtra("permission_name", Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
            return;
        }
        // The flipped value is saved and then posted on the EventBus with the FLOAT_DESKTOP_SWITCH
        // type before the widgets are redrawn.
        boolean enabled = !FloatingDesktopManager.isSwitchOn();
        BaseApplication.getInstance().getPreferenceStore().putBoolean("KEY_FLOATING_DESKTOP_SWITCH", enabled);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.FLOAT_DESKTOP_SWITCH, enabled));
        refresh(context);
    }
}
