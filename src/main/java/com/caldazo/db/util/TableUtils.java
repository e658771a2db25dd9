package com.caldazo.db.util;

import android.database.sqlite.SQLiteDatabase;

public class TableUtils {
    /** cols is the column list as SQL, e.g. "time INTEGER PRIMARY KEY, level INTEGER". */
    public static void createTable(SQLiteDatabase db, String table, String cols) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + cols + ")");
    }
}
