/*
 * Records device readings when MarvelService is not running. The periodic job fires, and onRunJob
 * first checks for the service. If the service is absent, the job opens a writable database and
 * reads the foreground package once. It then refreshes the widgets, saves one battery row and
 * takes up to five rounds of CPU temperature, CPU frequency and memory samples about 10 seconds
 * apart. The save methods share the database and packageName fields, so onRunJob must set both
 * before calling any of them.
 */
package com.caldazo.avengers.service;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.caldazo.avengers.helper.DatabaseHelper;
import com.caldazo.avengers.helper.DeviceHelper;
import com.caldazo.avengers.helper.FormatUtils;
import com.caldazo.avengers.helper.PromptHelper;
import com.caldazo.avengers.manager.BatteryManager;
import com.caldazo.avengers.manager.CpuManager;
import com.caldazo.avengers.manager.FloatingDesktopManager;
import com.caldazo.avengers.manager.FloatingStatusManager;
import com.caldazo.avengers.manager.MemoryManager;
import com.caldazo.avengers.manager.TempWarning;
import com.caldazo.avengers.model.MarvelModel;
import com.caldazo.avengers.utils.AppUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Periodic job: if the MarvelService is not running, this job updates the
 * current CPU/Memory/Battery info and the widgets as a checking point.
 *
 */
public class CheckPointJob extends Job {

    /**
     * Opened at the start of each unattended run and closed through the helper before onRunJob
     * returns; the save methods assume it is already set.
     */
    private SQLiteDatabase database;
    /**
     * Read once per run, so every sample in a run carries the same package; null means none was
     * found, and the package column is then omitted.
     */
    private String packageName;

    /**
     * Uses the tag CheckPointJobCreator maps back to this class, a 15 minute interval and a 5
     * minute flex window.
     */
    public static void schedule() {
        new JobRequest.Builder("JobCheckPoint")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .build()
                .schedule();
    }

    /**
     * The formatted temperature goes to both floating views before the row is written; CPU callers
     * pass 0 to the temperature warning, battery callers pass 1.
     */
    private void saveCpuTemp() {
        int temp = CpuManager.getCpuTemp();
        String t = FormatUtils.formatTemperature(temp);
        FloatingDesktopManager.getInstance().updateCpu(t);
        FloatingStatusManager.getInstance().updateCpu(t);
        TempWarning.showTempWarning(temp, 0);
        ContentValues cv = new ContentValues();
        cv.put("time", FormatUtils.toUtcTime(System.currentTimeMillis()));
        cv.put("temp", temp);
        if (packageName != null) {
            cv.put("package", packageName);
        }
        database.insert("cpu_temp", null, cv);
    }

    /**
     * Joins frequencies with a trailing comma: [1200, 800] becomes "1200,800,", and an empty list
     * gives an empty string.
     */
    private void saveCpuFreq() {
        List<Integer> freqList = CpuManager.getCpuFreqs();
        StringBuilder freq = new StringBuilder();
        for (Integer f : freqList) {
            freq.append(f).append(",");
        }
        ContentValues cv = new ContentValues();
        cv.put("time", FormatUtils.toUtcTime(System.currentTimeMillis()));
        cv.put("freq", freq.toString());
        if (packageName != null) {
            cv.put("package", packageName);
        }
        // Same table name the service handler writes frequency rows to, so both sources land
        // together.
        database.insert("cpu_ferq", null, cv);
    }

    /**
     * Unlike the CPU rows, battery rows store level and temperature but no package.
     */
    private void saveBattery() {
        MarvelModel.BatteryInfo info = BatteryManager.readBatteryInfo();
        String t = FormatUtils.formatTemperature(info.temperature);
        FloatingDesktopManager.getInstance().updateBat(t);
        FloatingStatusManager.getInstance().updateBat(t);
        TempWarning.showTempWarning(info.temperature, 1);
        ContentValues cv = new ContentValues();
        cv.put("time", FormatUtils.toUtcTime(System.currentTimeMillis()));
        cv.put("level", info.level);
        cv.put("temp", info.temperature);
        database.insert("battery", null, cv);
        DeviceHelper.updateBatteryStats();
    }

    /**
     * Computes used RAM as a truncated percentage for the floating views but stores only the
     * available bytes.
     */
    private void saveMemory() {
        Context context = getContext();
        long availMem = MemoryManager.getAvailableMemory(context);
        long totalMemory = MemoryManager.getTotalMemory();
        // Float division, then truncation: total 4000, available 1000 gives 3000 / 4000f * 100 =
        // 75, shown as "75%".
        int percent = (int) ((totalMemory - availMem) / (float) totalMemory * 100);
        FloatingDesktopManager.getInstance().updateRam(String.valueOf(percent) + "%");
        FloatingStatusManager.getInstance().updateRam(String.valueOf(percent) + "%");
        ContentValues cv = new ContentValues();
        cv.put("time", FormatUtils.toUtcTime(System.currentTimeMillis()));
        cv.put("avail", availMem);
        database.insert("memory", null, cv);
    }

    /**
     * Compares class names of at most 200 running services against MarvelService; a match anywhere
     * in that list counts as running.
     */
    private boolean isServiceRunning() {
        Context context = getContext();
        String serviceName = MarvelService.class.getName();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(200)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected Result onRunJob(Params params) {
        if (isServiceRunning()) {
            // The service records the data itself
            return Result.SUCCESS;
        } else {
            // Service is not running, update widgets and save the data here
            DatabaseHelper dbHelper = new DatabaseHelper(getContext());
            // Both shared fields are assigned before the first save call, which reads them.
            database = dbHelper.getWritableDatabase();
            packageName = AppUtils.getForegroundPackageName(getContext());
            // Widgets and battery are refreshed once per run, outside the sampling loop.
            PromptHelper.updateAllWidgets(getContext());
            saveBattery();
            // Each round samples and then sleeps, so a full run spends about 50 seconds asleep,
            // including a final sleep after the fifth round.
            for (int l = 0; l < 5; l++) { // 5 times update and leave 10 seconds space
                // Re-checked every round so the job stops sampling as soon as the service takes
                // over, closing the helper first.
                if (isServiceRunning()) {
                    dbHelper.close();
                    return Result.SUCCESS;
                }
                saveCpuTemp();
                saveCpuFreq();
                saveMemory();
                try {
                    Thread.sleep(DateUtils.SECOND_IN_MILLIS * 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // A cancelled job stops sampling and keeps its interrupt.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Reached after five rounds or after an interrupt; every path out of onRunJob reports
            // SUCCESS.
            dbHelper.close();
            return Result.SUCCESS;
        }
    }
}
