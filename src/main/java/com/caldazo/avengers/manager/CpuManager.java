/*
 * Samples the CPU temperature and each core's current frequency on the worker looper created by
 * start(Looper), then passes each sample to the main looper, where listeners are notified and a
 * rolling history of load percentages grows. start(Looper) must run before start() or refresh(),
 * because those use the handlers it creates. Each sample schedules the next one after interval, so
 * the chain keeps going while status is RUNNING. The static readers parse single lines from sysfs
 * files and can be called without the manager running.
 */
package com.caldazo.avengers.manager;

import android.os.Looper;
import android.os.Message;

import com.caldazo.boat.manager.FileReadLineKt;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the CPU temperature and each core's frequency from /sys. A reading that cannot be had is
 * -1000, as the callers expect for "no temperature".
 */
public class CpuManager extends BaseManager {

    /**
     * Both callbacks run on the main looper, from handleUpdate.
     */
    public interface CpuDataListener {
        void onTempChange(int temp, boolean changed);

        void onFreqChange(List<Integer> freqs);
    }

    /**
     * Read once, when the class loads; every per-core loop below covers cores 0 to coreCount - 1.
     */
    public static int coreCount = Runtime.getRuntime().availableProcessors();

    /**
     * Tried in this order; the first file that parses as an integer gives the reading.
     */
    private static final String[] TEMP_FILES = {
            "/sys/class/thermal/thermal_zone0/temp",
            "/sys/devices/virtual/thermal/thermal_zone0/temp",
            "/sys/class/hwmon/hwmon0/temp1_input",
    };

    // No reading yet, so the first one counts as a change.
    private int lastTemp = Integer.MIN_VALUE;
    /**
     * Load percentages, oldest first, at most 100 entries; null until start(Looper) runs.
     */
    private List<Integer> history;
    /**
     * Created on the first addListener; null means no listener was ever added.
     */
    private List<CpuDataListener> listeners;

    /**
     * Any exception from reading or parsing, such as a line that is not a plain integer, ends in
     * the catch.
     */
    private static int readInt(String path) {
        try {
            return Integer.parseInt(FileReadLineKt.readFileLine(path));
        } catch (Exception e) {
            return -1000;
        }
    }

    /** Celsius; files in millidegrees are scaled down. */
    public static int getTemperature() {
        for (String path : TEMP_FILES) {
            int temp = readInt(path);
            if (temp != -1000) {
                // Values above 1000 are taken as millidegrees and cut down by integer division:
                // 45678 becomes 45, while 45 stays 45.
                return temp > 1000 ? temp / 1000 : temp;
            }
        }
        return -1000;
    }

    public static int getCpuTemp() {
        return getTemperature();
    }

    /** The figure the floating windows show for the CPU: its temperature. */
    public static int getUsage() {
        return getTemperature();
    }

    private static String cpuFile(int core, String name) {
        return "/sys/devices/system/cpu/cpu" + core + "/cpufreq/" + name;
    }

    /** Current frequency of each core in kHz; an offline core reads 0. */
    public static List<Integer> getCpuFreqs() {
        List<Integer> freqs = new ArrayList<>();
        for (int i = 0; i < coreCount; i++) {
            // Math.max turns an unreadable core's -1000 into 0, so it adds no load in getPercent.
            freqs.add(Math.max(0, readInt(cpuFile(i, "scaling_cur_freq"))));
        }
        return freqs;
    }

    public static int getMaxFreq(int core) {
        return readInt(cpuFile(core, "cpuinfo_max_freq"));
    }

    /**
     * Any readable positive frequency beats the starting -1000, so the result stays -1000 only
     * when no core's file can be read.
     */
    public static int getMaxFreq() {
        int max = -1000;
        for (int i = 0; i < coreCount; i++) {
            max = Math.max(max, getMaxFreq(i));
        }
        return max;
    }

    public static int getMinFreq() {
        int min = -1000;
        for (int i = 0; i < coreCount; i++) {
            int freq = readInt(cpuFile(i, "cpuinfo_min_freq"));
            // Here -1000 means "none yet", so unreadable cores are skipped rather than becoming
            // the minimum.
            if (freq != -1000 && (min == -1000 || freq < min)) {
                min = freq;
            }
        }
        return min;
    }

    /** Load as the cores' current share of their maximum frequency, 0 to 100. */
    public static int getCurrentPercent() {
        return getPercent(getCpuFreqs());
    }

    /**
     * Averages each core's current-to-max percentage. A core with no readable max adds 0 but still
     * counts in the divisor. Example: 1,000,000 of 2,000,000 and 1,500,000 of 2,000,000 give 50
     * and 75, and 125 / 2 = 62.
     */
    private static int getPercent(List<Integer> freqs) {
        int allPercent = 0;
        for (int i = 0; i < freqs.size(); i++) {
            int max = getMaxFreq(i);
            if (max > 0) {
                allPercent += freqs.get(i) * 100 / max;
            }
        }
        // Math.max(1, ...) avoids dividing by zero on an empty list, and the cap keeps the result
        // at 100 or below.
        return Math.min(allPercent / Math.max(1, freqs.size()), 100);
    }

    @Override
    public void start(Looper looper) {
        super.start(looper);
        // Starting the worker again begins an empty history.
        history = new ArrayList<>();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1998:
            case 1001:
                // Messages still queued after status leaves RUNNING are dropped, and because no
                // 1001 is sent again, the chain ends.
                if (status != Status.RUNNING) {
                    return;
                }
                sendUpdateMessage(2001, 0, getTemperature());
                sendUpdateMessage(2002, 0, getCpuFreqs());
                // refresh removes a pending 1001 before it sends 1998, so only one chain is
                // scheduled at a time.
                sendDelayedMessage(1001, interval);
                break;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void handleUpdate(Message msg) {
        switch (msg.what) {
            case 2001:
                int temp = (Integer) msg.obj;
                // lastTemp starts at Integer.MIN_VALUE, so the first sample always reports changed
                // as true.
                boolean changed = temp != lastTemp;
                lastTemp = temp;
                if (listeners != null) {
                    // Iterating over a copy lets a listener add or remove itself inside the
                    // callback.
                    for (CpuDataListener l : new ArrayList<>(listeners)) {
                        l.onTempChange(temp, changed);
                    }
                }
                break;
            case 2002:
                List<Integer> freqs = (List<Integer>) msg.obj;
                // The percentage comes from the same sample the listeners receive; once the
                // history passes 100 entries, the oldest is dropped.
                history.add(getPercent(freqs));
                if (history.size() > 100) {
                    history.remove(0);
                }
                if (listeners != null) {
                    for (CpuDataListener l : new ArrayList<>(listeners)) {
                        l.onFreqChange(freqs);
                    }
                }
                break;
        }
    }

    public void addListener(CpuDataListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(CpuDataListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * This is the live list, which grows on the main looper with each sample.
     */
    public List<Integer> getHistory() {
        return history;
    }
}
