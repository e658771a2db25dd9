/*
 * Static helpers that turn raw numbers into display text. They cover byte sizes with binary
 * thresholds, clock and day labels that first shift times by the default zone's raw offset,
 * durations, temperatures, frequencies and voltages. They also map BatteryManager codes to string
 * resources. The size helpers share the thresholds 1024, 1024² and 1024³, each compared with a
 * strict greater-than.
 */
package com.caldazo.avengers.helper;

import android.os.BatteryManager;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.res.R;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class FormatUtils {
    /**
     * Returns only the day of the month after adding days, with Calendar rolling across month
     * ends; for example, the 30th of a 31-day month plus 3 days gives 2.
     */
    public static int dayOfMonthAfter(long time, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toLocalTime(time));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static long toUtcTime(long time) {
        // Inverse of toLocalTime. getRawOffset leaves out daylight saving, so the shift is the
        // same all year.
        return time - TimeZone.getDefault().getRawOffset();
    }

    /**
     * Returns the number only, without a unit; sizeUnit gives the matching unit. For example, 1536
     * gives "1.5" and 3·1024³ gives "3.00". Exactly 1024 is not above the threshold and prints
     * "1024".
     */
    public static String formatSize(double size) {
        if (size > 1024.0 * 1024.0 * 1024.0) {
            return new DecimalFormat("0.00").format(size / 1024.0 / 1024.0 / 1024.0);
        } else if (size > 1024.0 * 1024.0) {
            return new DecimalFormat("0.0").format(size / 1024.0 / 1024.0);
        } else if (size > 1024.0) {
            return new DecimalFormat("0.0").format(size / 1024);
        } else {
            return String.valueOf((int) size);
        }
    }

    public static String formatSizeWithUnit(double size, String unit, DecimalFormat df) {
        if (df == null) {
            df = new DecimalFormat("0.0");
        }
        StringBuilder builder = new StringBuilder();
        // Zero or negative sizes print "0 K" plus the unit, and a null df falls back to one
        // decimal place. For example, 1536 with "B" gives "1.5 KB" and 512 gives "512 B".
        if (size <= 0) {
            builder.append("0 K").append(unit);
        } else if (size > 1024.0 * 1024.0 * 1024.0) {
            builder.append(df.format(size / 1024.0 / 1024 / 1024)).append(" G").append(unit);
        } else if (size > 1024.0 * 1024.0) {
            builder.append(df.format(size / 1024.0 / 1024.0)).append(" M").append(unit);
        } else if (size > 1024.0) {
            builder.append(df.format(size / 1024.0)).append(" K").append(unit);
        } else {
            builder.append((int) size).append(" ").append(unit);
        }
        return builder.toString();
    }

    /**
     * Pads only values below 10, so 5 becomes "05" while 123 stays three digits.
     */
    private static void appendTwoDigits(StringBuilder builder, int n) {
        if (n < 10) {
            builder.append('0');
        }
        builder.append(n);
    }

    public static String formatDuration(int duration) {
        // The first field is duration / 60 and the second is the remainder; for example, 125 gives
        // "02:05".
        int seconds = duration / 60;
        StringBuilder builder = new StringBuilder();
        appendTwoDigits(builder, seconds);
        builder.append(':');
        appendTwoDigits(builder, duration - seconds * 60);
        return builder.toString();
    }

    public static long toLocalTime(long time) {
        return time + TimeZone.getDefault().getRawOffset();
    }

    public static String sizeUnit(double size) {
        if (size > 1024.0 * 1024.0 * 1024.0) {
            return "GB";
        } else if (size > 1024.0 * 1024.0) {
            return "MB";
        } else if (size > 1024.0) {
            return "KB";
        } else if (size == 0) {
            return "KB";
        } else {
            return "B";
        }
    }

    /**
     * Maps a BatteryManager status code to a string resource; any code not listed falls back to
     * the unknown text.
     */
    public static String batteryStatusText(int status) {
        String batStatus;
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                batStatus = BaseApplication.getInstance().getResources().getString(R.string.bat_status_charging);
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batStatus = BaseApplication.getInstance().getResources().getString(R.string.bat_status_discharging);
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                batStatus = BaseApplication.getInstance().getResources().getString(R.string.bat_status_full);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batStatus = BaseApplication.getInstance().getResources().getString(R.string.bat_status_not_charging);
                break;
            default:
                batStatus = BaseApplication.getInstance().getResources().getString(R.string.bat_info_unknown);
                break;
        }
        return batStatus;
    }

    /**
     * Same pattern for plug types; any value other than AC, USB or wireless yields the none text.
     */
    public static String plugTypeText(int type) {
        String plugType;
        switch (type) {
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugType = BaseApplication.getInstance().getResources().getString(R.string.bat_plug_ac);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugType = BaseApplication.getInstance().getResources().getString(R.string.bat_plug_usb);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugType = BaseApplication.getInstance().getResources().getString(R.string.bat_plug_wireless);
                break;
            default:
                plugType = BaseApplication.getInstance().getResources().getString(R.string.bat_plug_none);
                break;
        }
        return plugType;
    }

    public static String formatClock(long time) {
        Calendar calendar = Calendar.getInstance();
        // Shifts by the raw offset before reading hour and minute, so the result is the given time
        // plus that offset, formatted as two-digit hour and minute.
        calendar.setTimeInMillis(toLocalTime(time));
        StringBuilder builder = new StringBuilder();
        appendTwoDigits(builder, calendar.get(Calendar.HOUR_OF_DAY));
        builder.append(':');
        appendTwoDigits(builder, calendar.get(Calendar.MINUTE));
        return builder.toString();
    }

    public static String batteryHealthText(int health) {
        String healthText;
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText = BaseApplication.getInstance().getResources().getString(R.string.bat_health_cold);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = BaseApplication.getInstance().getResources().getString(R.string.bat_health_dead);
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = BaseApplication.getInstance().getResources().getString(R.string.bat_health_good);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = BaseApplication.getInstance().getResources().getString(R.string.bat_health_overheat);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = BaseApplication.getInstance().getResources().getString(R.string.bat_health_over_voltage);
                break;
            default:
                healthText = BaseApplication.getInstance().getResources().getString(R.string.bat_info_unknown);
                break;
        }
        return healthText;
    }

    public static String dayLabel(long time) {
        Calendar today = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(toLocalTime(time));
        // Gives today or yesterday only when year and month match, and yesterday means a day of
        // year exactly one less. Any other time, including the last day of the previous month,
        // gives an empty string.
        if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            if (today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                return BaseApplication.getInstance().getResources().getString(R.string.time_today);
            } else if (today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) + 1) {
                return BaseApplication.getInstance().getResources().getString(R.string.time_yesterday);
            }
        }
        return "";
    }

    public static String formatMinutes(int duration) {
        // For example, 135 gives "2h 15m"; hours are not capped at 24.
        int hours = duration / 60;
        int minutes = duration - hours * 60;
        return hours + "h " + minutes + "m";
    }

    // -1000 marks a missing reading.
    public static String formatTemperature(long temp) {
        boolean celsius = BaseApplication.getInstance().getPreferenceStore().getBoolean("KEY_TEMP_CELSIUS", true);
        if (celsius) {
            if (temp == -1000) {
                return "-°C";
            }
            return String.valueOf(temp) + "°C";
        } else {
            if (temp == -1000) {
                return "-°F";
            }
            // Fahrenheit is temp × 1.8 + 32 cut to a whole number; 37 gives 98.6, printed as 98.
            // The Celsius preference defaults to true when unset.
            return String.valueOf((long) (temp * 1.8 + 32)) + "°F";
        }
    }

    public static String formatTwoDecimals(int value) {
        // Treats value as hundredths; 1234 gives "12.34". String.format uses the default locale,
        // so the decimal separator may be a comma.
        return String.format("%.2f", value / 100f);
    }

    public static String formatFrequency(long frequency) {
        // Integer division by 1000 drops any remainder; 1800000 gives "1800 mhz".
        return String.valueOf(frequency / 1000) + " mhz";
    }

    public static String formatBytes(long bytes) {
        // Uses the unit "B" and the default one-decimal format, so 2048 gives "2.0 KB".
        return formatSizeWithUnit(bytes, "B", null);
    }

    public static String formatMegabytes(long bytes) {
        // Two integer divisions truncate, so 1.5 × 1024 × 1024 bytes gives "1 MB".
        return String.valueOf(bytes / 1024 / 1024) + " MB";
    }

    public static String formatVoltage(long voltage) {
        return String.valueOf(voltage) + " mv";
    }
}
