package com.caldazo.avengers.helper

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Drawable
import com.caldazo.avengers.BaseApplication
import com.caldazo.db.util.TableUtils

/**
 * The games picked for the game boost, in a table of the program's database (DatabaseHelper's).
 */
class MarvelDBHelper {
    /** A stored game: its id and package; the icon and label are loaded from the package manager. */
    class GameBoost(val id: Long, val packageName: String) {
        var icon: Drawable? = null
        var label: String = ""
    }

    private fun database(): SQLiteDatabase = DatabaseHelper(BaseApplication.getInstance()).writableDatabase.also {
        TableUtils.createTable(it, "game_boost", "id INTEGER PRIMARY KEY, package TEXT UNIQUE ")
    }

    /** At most limit games, the first stored first. */
    fun queryGameBoosts(limit: Int): List<GameBoost> {
        val games = ArrayList<GameBoost>()
        database().use { db ->
            db.query("game_boost", null, null, null, null, null, "id", limit.toString()).use {
                while (it.moveToNext()) games.add(GameBoost(it.getLong(0), it.getString(1)))
            }
        }
        return games
    }

    fun gameBoosts(limit: Int) = queryGameBoosts(limit)

    fun saveGamePackages(packages: List<String>) {
        var id = System.currentTimeMillis()
        database().use { db ->
            for (pkg in packages) {
                db.insertWithOnConflict("game_boost", null, ContentValues().apply {
                    put("id", id++)
                    put("package", pkg)
                }, SQLiteDatabase.CONFLICT_IGNORE)
            }
        }
    }

    fun deleteGamePackage(pkg: String) {
        database().use { it.delete("game_boost", "package = ?", arrayOf(pkg)) }
    }
}
