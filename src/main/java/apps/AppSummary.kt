package apps

import com.caldazo.avengers.BaseApplication

/** The apps lists' footer: how many apps the device has. */
class AppSummary(val count: Int) {
    companion object {
        fun total() = AppSummary(BaseApplication.getInstance().packageManager.getInstalledApplications(0).size)
    }
}
