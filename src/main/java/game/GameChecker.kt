package game

import android.content.pm.ApplicationInfo
import com.caldazo.avengers.BaseApplication

object GameChecker {
    /** A game is an app whose package declares the game category. */
    fun isGamePackage(pkg: String): Boolean =
        BaseApplication.getInstance().packageManager.getApplicationInfo(pkg, 0).category == ApplicationInfo.CATEGORY_GAME
}
