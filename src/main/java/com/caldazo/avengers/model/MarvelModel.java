/*
 * Holds one row of the app's card lists, where type tags the row and the other fields carry
 * whatever payload that row needs. The constructor always allocates the CPU, battery and RAM
 * holders, so readers such as RamAvailPresenter can use the ramInfo fields without a null check.
 * The data and extraData fields and the record lists stay null until a caller sets them.
 */
package com.caldazo.avengers.model;

import android.graphics.drawable.Drawable;

import com.caldazo.avengers.helper.DatabaseHelper;

import java.util.List;

public class MarvelModel {

    public enum ModelType {
        CPU_SUMMARY, CPU_TEMPS, CPU_FREQS_SINGLE, CPU_FREQS_MULTI,

        RAM_SUMMARY, RAM_AVAILS,
        RAM_BOOST_ACTION, RAM_BOOST_DONE, RAM_BOOST_TASKS,
        RAM_BOOST_HEADER, RAM_BOOST_NO_NEED, RAM_BOOST_NOT_SUPPORT,
        RAM_WHITELIST_ITEM, RAM_WHITELIST_HEADER,

        ROM_SUMMARY, ROM_CLEAN_ITEM, ROM_CLEAN_DETAIL, ROM_CLEAN_ACTION, APP_INO_ITEM,

        BAT_SUMMARY, BAT_DETAIL, BAT_LEVELS, BAT_TEMPS,

        BAT_SAVE_SUMMARY, BAT_SAVE_MOST, BAT_SAVE_CUSTOM, BAT_SAVE_AUTO,

        BAT_HISTORY_HIST, BAT_HISTORY_SUMMARY, BAT_HISTORY_DETAIL,

        ANALYSIS_RANK, ANALYSIS_CPU_TEMP, ANALYSIS_CPU_FREQ_SINGLE, ANALYSIS_CPU_FREQ_MULTI,
        ANALYSIS_RAM_USAGE, COMMON_PERMISSION, COMMON_DIVIDER, COMMON_SHOP_BIG, COMMON_SHOP_SMALL,

        COMMON_LOADING
    }

    public ModelType type;
    /**
     * Holds an untyped payload that each reader casts to its own type. AppInfoPresenter reads it
     * as an AppInfo and RomCleanPresenter as a Long byte count, while MemBoostExcutePresenter
     * stores the freed bytes here as a Long.
     */
    public Object data = null;
    public Object extraData = null;

    public CpuInfo cpuInfo;
    public BatteryInfo batteryInfo;
    public RamInfo ramInfo;

    public List<DatabaseHelper.TimedValueRecord> itemList;
    public List<DatabaseHelper.BatteryRecord> appList;
    /**
     * CpuFreqPresenter reads each record's time and its per-core freqs list, which is indexed by
     * core number, and draws nothing until there are at least 10 records.
     */
    public List<DatabaseHelper.CpuFreqRecord> historyList;
    public List<DatabaseHelper.MemoryRecord> rankList;
    public DatabaseHelper.CpuTempRecord summary;

    public MarvelModel(ModelType type) {
        this.type = type;
        cpuInfo = new CpuInfo();
        batteryInfo = new BatteryInfo();
        ramInfo = new RamInfo();
    }

    public static class CpuInfo {
        public int minFreq;
        public int maxFreq;
        public List<Integer> coreFreqs;
        public int temp;
    }

    public static class BatteryInfo {
        public float percent;
        public int level;
        public int scale;
        public int plugged;
        public int current;
        public int capacity;
        public int voltage;
        public int temperature;
        public int health;
        public int status;
    }

    public static class RamInfo {
        public long total;
        public long available;
        public long threshold;
        public long lastUpdate;
    }

    /**
     * Describes one installed package; size keeps its default of 0 unless it is filled in, and 0
     * makes AppInfoPresenter hide the size label.
     */
    public static class AppInfo {
        public String packageName;
        public String name;
        public String version;
        public long size = 0;
        public Drawable icon;
        public int rank = 0;
        public boolean selected = false;
    }
}
