/*
 * Owns the version-1 SQLite database. onCreate creates four tables keyed by a time column. The
 * query methods read the newest rows of the battery and memory tables into record objects, and
 * deleteExpiredRecords trims all four tables by one cutoff. The record classes are non-static
 * inner classes, so each instance is tied to a DatabaseHelper.
 */
package com.caldazo.avengers.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldazo.db.util.TableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(Context context) {
        super(context, "marvel_v2.db", null, 1);
    }

    private void createCpuTempTable(SQLiteDatabase db) {
        // time is the primary key, so each table holds at most one row per time value.
        String cols = "time INTEGER PRIMARY KEY, temp INTEGER, package TEXT ";
        TableUtils.createTable(db, "cpu_temp", cols);
    }

    private void createCpuFreqTable(SQLiteDatabase db) {
        String cols = "time INTEGER PRIMARY KEY, freq TEXT, package TEXT ";
        TableUtils.createTable(db, "cpu_ferq", cols);
    }

    private void createBatteryTable(SQLiteDatabase db) {
        String cols = "time INTEGER PRIMARY KEY, level INTEGER, temp INTEGER ";
        TableUtils.createTable(db, "battery", cols);
    }

    private void createMemoryTable(SQLiteDatabase db) {
        String cols = "time INTEGER PRIMARY KEY, avail INTEGER ";
        TableUtils.createTable(db, "memory", cols);
    }

    public List<BatteryRecord> queryBatteryRecords(int lastN) {
        List<BatteryRecord> records = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String orderBy = "time DESC";
        String limit = String.valueOf(lastN);
        // Returns the newest rows first, capped by lastN as the LIMIT; for example, lastN 100
        // returns at most 100 rows.
        Cursor cursor = db.query("battery", null, null, null, null, null, orderBy, limit);
        cursor.moveToFirst();
        // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            int temp = cursor.getInt(cursor.getColumnIndex("temp"));
            int level = cursor.getInt(cursor.getColumnIndex("level"));
            BatteryRecord record = new BatteryRecord(time, level, temp);
            records.add(record);
            cursor.moveToNext();
        }
        cursor.close();

        return records;
    }

    // Drops every record older than seven days.
    public void deleteExpiredRecords() {
        // The cutoff is the current time minus seven days, passed through toUtcTime, which
        // subtracts the zone's raw offset. In a UTC+8 zone the cutoff therefore moves eight hours
        // earlier. One argument array serves all four deletes.
        String[] argsCpuTemp = {String.valueOf(FormatUtils.toUtcTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)))};
        getWritableDatabase().delete("cpu_temp", "time < ?", argsCpuTemp);
        getWritableDatabase().delete("cpu_ferq", "time < ?", argsCpuTemp);
        getWritableDatabase().delete("battery", "time < ?", argsCpuTemp);
        getWritableDatabase().delete("memory", "time < ?", argsCpuTemp);
    }

    public List<MemoryRecord> queryMemoryRecords(int lastN) {
        List<MemoryRecord> records = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        String orderBy = "time DESC";
        String limit = String.valueOf(lastN);
        Cursor cursor = db.query("memory", null, null, null, null, null, orderBy, limit);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            // avail is read as a long, matching the MemoryRecord field.
            long avail = cursor.getLong(cursor.getColumnIndex("avail"));
            MemoryRecord record = new MemoryRecord(time, avail);
            records.add(record);
            cursor.moveToNext();
        }
        cursor.close();

        return records;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase) {
        createCpuTempTable(sqliteDatabase);
        createCpuFreqTable(sqliteDatabase);
        createBatteryTable(sqliteDatabase);
        createMemoryTable(sqliteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public class TimedValueRecord {
        public long time;
        public int value;
    }

    public class CpuTempRecord {
        public int temp;
        public String packageName;
    }

    public class CpuFreqRecord {
        public long time;
        public List<Integer> freqs;
    }

    public class BatteryRecord {
        public long time;
        public int level;
        public int temp;

        public BatteryRecord(long time, int level, int temp) {
            this.time = time;
            this.level = level;
            this.temp = temp;
        }
    }

    /**
     * Carries one memory row: its time and its avail column.
     */
    public class MemoryRecord {
        public long time;
        public long availMemory;

        public MemoryRecord(long time, long avail) {
            this.time = time;
            this.availMemory = avail;
        }
    }
}
