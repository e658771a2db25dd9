package prefs

import com.caldazo.avengers.BaseApplication
import com.caldazo.avengers.manager.CleanManager

/** The last clean, in the program's preferences: its size and the cleaner's state. */
object CleanPrefs {
    private fun store() = BaseApplication.getInstance().preferenceStore

    fun setCleanSize(size: Long) = store().putLong("KEY_CLEAN_SIZE", size)

    fun saveState() = store().putString("KEY_CLEAN_STATE", CleanManager.state.name)
}
