/*
 * Reports memory and storage figures and feeds periodic available-memory readings to listeners.
 * Static helpers read available memory from ActivityManager, total memory from /proc/meminfo and
 * storage from StatFs on the data directory. While the manager is RUNNING, handleMessage routes
 * 1001 and 1998 to requestSample, which posts the available bytes as update 2001 and queues the
 * next 1001 after interval. handleUpdate passes the value to each MemoryListener and appends a
 * used percentage to history. start(Looper) must run first, since it creates history and caches
 * totalMemory.
 */
package com.caldazo.avengers.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

public class MemoryManager extends BaseManager {

    /**
     * Receives the available memory in bytes, as returned by readAvailable.
     */
    public interface MemoryListener {
        void onUpdate(long last);
    }

    /**
     * Read once in start(Looper) and used only by recordUsage; the static helpers read
     * /proc/meminfo again on every call.
     */
    private long totalMemory = 0;
    private Context context;
    private List<Integer> history;
    private List<MemoryListener> listeners;

    public MemoryManager(Context context) {
        this.context = context;
    }

    public static float getAvailableRatio(Context context) {
        return getAvailableMemory(context) / (1.0f * getTotalMemory());
    }

    /**
     * Uses the cached total: a total of 4000 with 1000 available gives 0.75 used, stored as 75.
     * The oldest entry is dropped once the list passes 100.
     */
    private void recordUsage(Long avail) {
        float used = (totalMemory - avail) / (1.0f * totalMemory);
        history.add((int) (100 * used));
        if (history.size() > 100) {
            history.remove(0);
        }
    }

    /**
     * Truncates: 1 GB available of 4 GB total gives a ratio of 0.25 and a result of 75.
     */
    public static int getUsedPercent(Context context) {
        return (int) ((1 - getAvailableRatio(context)) * 100);
    }

    public static long getUsedMemory(Context context) {
        return getTotalMemory() - getAvailableMemory(context);
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    /**
     * Free bytes on the data partition, computed as available blocks times block size, with both
     * factors held as long.
     */
    public static long getAvailableStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Returns 0 when the file cannot be opened or parsed, after printing the stack trace.
     */
    public static long getTotalMemory() {
        long totalMem = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            // the first line holds the total memory in kB
            String[] memInfos = br.readLine().split("\\s+");
            // Index 1 is the number after the label; multiplying by 1024 turns kB into bytes, so
            // 2048000 becomes 2097152000.
            totalMem = Long.valueOf(memInfos[1]) * 1024;
            br.close();
            fr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalMem;
    }

    public static long getTotalStorage() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    private void requestSample() {
        // Returning without queuing another 1001 ends the sampling loop once the manager stops
        // running.
        if (status != BaseManager.Status.RUNNING) {
            return;
        }
        sendUpdateMessage(2001, 0, readAvailable());
        sendDelayedMessage(1001, interval);
    }

    @Override
    public void start(Looper looper) {
        super.start(looper);
        history = new ArrayList<>();
        totalMemory = getTotalMemory();
    }

    @Override
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 1998:
            case 1001:
                requestSample();
                break;
        }
    }

    public void addListener(MemoryListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public long readAvailable() {
        return getAvailableMemory(context);
    }

    @Override
    protected void handleUpdate(Message msg) {
        // With no listeners, samples are not recorded to history either.
        if (listeners == null) {
            return;
        }
        switch (msg.what) {
            case 2001:
                for (MemoryListener l: listeners) {
                    l.onUpdate((Long) msg.obj);
                }
                // Unlike the battery history, every sample is recorded, with no time throttle.
                recordUsage((Long) msg.obj);
                break;
        }
    }

    public void removeListener(MemoryListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public List<Integer> getHistory() {
        return history;
    }
}
