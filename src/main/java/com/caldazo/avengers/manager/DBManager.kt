package com.caldazo.avengers.manager

import com.caldazo.avengers.BaseApplication
import com.caldazo.avengers.helper.DatabaseHelper
import com.caldazo.avengers.helper.MarvelDBHelper

/**
 * The program's database as the Kotlin version's code reaches it: the readings that MarvelService
 * stores in DatabaseHelper's tables, newest first, and the games of the game boost (MarvelDBHelper).
 */
class DBManager private constructor() {
    class Point(val value: Long)

    inner class Helper {
        private val db = DatabaseHelper(BaseApplication.getInstance())

        fun batteryPoints(): List<Point> = db.queryBatteryRecords(50).map { Point(it.level.toLong()) }

        fun ramPoints(): List<Point> = db.queryMemoryRecords(50).map { Point(it.availMemory) }

        fun cpuTemps(count: Int): List<Int> {
            val temps = ArrayList<Int>()
            db.readableDatabase.query("cpu_temp", arrayOf("temp"), null, null, null, null, "time DESC", count.toString()).use {
                while (it.moveToNext()) temps.add(it.getInt(0))
            }
            db.close()
            return temps
        }
    }

    val helper = Helper()

    companion object {
        val instance: DBManager get() = DBManager()

        val dbHelper: MarvelDBHelper get() = MarvelDBHelper()

        fun marvelDB() = dbHelper

        fun saveGamePackages(packages: List<String>) = dbHelper.saveGamePackages(packages)
    }
}
