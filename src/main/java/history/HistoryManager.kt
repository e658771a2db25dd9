/*
 * Adds one cooling record to the app's database. It creates the cool_record table through
 * TableUtils, then inserts the current time in milliseconds and the CPU temperature.
 */
package history

import android.content.ContentValues
import com.caldazo.avengers.BaseApplication
import com.caldazo.avengers.helper.DatabaseHelper
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.db.util.TableUtils

object HistoryManager {
    /** Records a cool in the program's database: when it was, at what temperature. */
    fun saveCoolRecord() {
        // use closes the database when the block ends, even if the insert fails.
        DatabaseHelper(BaseApplication.getInstance()).writableDatabase.use { db ->
            TableUtils.createTable(db, "cool_record", "time INTEGER PRIMARY KEY, temp INTEGER ")
            db.insert("cool_record", null, ContentValues().apply {
                put("time", System.currentTimeMillis())
                put("temp", CpuInfoManager.cpuTemp())
            })
        }
    }
}
