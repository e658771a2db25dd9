/*
 * Checks DatabaseHelper's battery and memory queries and its expiry cleanup against a Robolectric
 * application database. The insert helper writes raw rows straight into a table, with a fixed temp
 * of 30 for battery rows. The tests therefore exercise only the read and delete methods.
 */
package com.caldazo.avengers.helper;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The readings store of J10: newest first, at most N, nothing older than seven days after the cleanup. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private void insert(String table, long time, String column, long value) {
        ContentValues cv = new ContentValues();
        cv.put("time", time);
        cv.put(column, value);
        if (table.equals("battery")) {
            cv.put("temp", 30);
        }
        helper.getWritableDatabase().insert(table, null, cv);
    }

    @Test
    public void recordsComeNewestFirstAndAtMostN() {
        // Row times start from FormatUtils.toUtcTime of now and step back one minute each, so i =
        // 0 is the newest row.
        long now = FormatUtils.toUtcTime(System.currentTimeMillis());
        for (int i = 0; i < 5; i++) {
            insert("battery", now - i * 60_000L, "level", 90 - i);
            insert("memory", now - i * 60_000L, "avail", 1000L + i);
        }
        List<DatabaseHelper.BatteryRecord> battery = helper.queryBatteryRecords(3);
        assertEquals(3, battery.size());
        assertEquals(90, battery.get(0).level);
        assertEquals(30, battery.get(0).temp);
        // With a limit of 3, the newest rows have levels 90, 89 and 88, so the third is 88.
        // Memory's limit of 10 caps nothing, so all 5 rows come back, the newest with avail 1000.
        assertEquals(88, battery.get(2).level);
        List<DatabaseHelper.MemoryRecord> memory = helper.queryMemoryRecords(10);
        assertEquals(5, memory.size());
        assertEquals(1000L, memory.get(0).availMemory);
    }

    @Test
    public void cleanupDropsRowsOlderThanSevenDays() {
        long now = FormatUtils.toUtcTime(System.currentTimeMillis());
        insert("battery", now - TimeUnit.DAYS.toMillis(8), "level", 50);
        insert("battery", now - TimeUnit.DAYS.toMillis(6), "level", 60);
        // Seven days and one minute old, just past the seven-day limit, so the cleanup must drop
        // it. Of the battery rows, the 8-day one goes and the 6-day one stays.
        insert("memory", now - TimeUnit.DAYS.toMillis(7) - 60_000, "avail", 1);
        helper.deleteExpiredRecords();
        List<DatabaseHelper.BatteryRecord> battery = helper.queryBatteryRecords(10);
        assertEquals(1, battery.size());
        assertEquals(60, battery.get(0).level);
        assertEquals(0, helper.queryMemoryRecords(10).size());
    }
}
