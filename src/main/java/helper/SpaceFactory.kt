package helper

import com.caldazo.walkr.util.ViewUtils
import com.caldazo.avengers.BaseApplication

object SpaceFactory {
    /** The space under a list's last row, 16dp. */
    fun bottomSpace() = ViewUtils.dpToPx(16f, BaseApplication.getInstance())
}
