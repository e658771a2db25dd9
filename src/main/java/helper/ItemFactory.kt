/*
 * Builds the item types for the memory screen's rows. Each type is created once and handed out by
 * the accessor functions below, and textAction returns the same type as header. The text types
 * come from CommonItems. Their bind step reads the row's data, a system service or the package
 * manager each time a row is bound, so the figures are fresh on every bind. The divider is a plain
 * View sized by its layout params.
 */
package helper

import android.app.ActivityManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.avengers.helper.FormatUtils
import com.caldazo.avengers.manager.CleanManager
import com.caldazo.avengers.manager.MemoryManager
import com.caldazo.avengers.memory.AppCacheActivity
import com.caldazo.res.R
import com.caldazo.walkr.common.CommonItems
import com.caldazo.walkr.view.WRecyclerView.ItemType

/**
 * The memory screen's rows: a header, the memory in use, a text action, the memory figures, an app's
 * cache (a tap opens the app cache sheet) and a divider.
 */
object ItemFactory {
    private val header = CommonItems.textType { view, item -> CommonItems.show(view, item.data as String) }
    private val memoryUsage = CommonItems.textType { view, _ ->
        CommonItems.show(view, view.context.getString(R.string.memory_usage), "${MemoryManager.getUsedPercent(view.context)}%")
    }
    private val memoryInfo = CommonItems.textType { view, _ ->
        val info = ActivityManager.MemoryInfo()
        // getMemoryInfo fills info in place. totalMem, availMem and threshold are byte counts,
        // each formatted before going into the one string.
        view.context.getSystemService(ActivityManager::class.java).getMemoryInfo(info)
        CommonItems.show(view, view.context.getString(R.string.memory_info, FormatUtils.formatBytes(info.totalMem),
            FormatUtils.formatBytes(info.availMem), FormatUtils.formatBytes(info.threshold)))
    }
    private val appCache = CommonItems.textType { view, item ->
        val cache = item.data as CleanManager.Companion.Garbage
        val pm = view.context.packageManager
        // getApplicationInfo throws NameNotFoundException when no app with that package is
        // installed.
        val app = pm.getApplicationInfo(cache.pkgName, 0)
        val size = FormatUtils.formatBytes(cache.size)
        CommonItems.show(view, app.loadLabel(pm), size, app.loadIcon(pm))
        // The listener is set again on every bind, so a recycled row opens the sheet for the item
        // it now shows. The package name and the formatted size go along as extras.
        view.setOnClickListener {
            view.context.startActivity(Intent(view.context, AppCacheActivity::class.java)
                .putExtra("app_info", cache.pkgName).putExtra("cache_size", size))
        }
    }
    private val divider = ItemType({ View(it.context) }) { view, item ->
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1).apply {
            // item.data is the total vertical margin, split in half: data 16 gives 8 above and 8
            // below, and integer division drops an odd remainder. args[0] and args[1] are the
            // start and end margins.
            topMargin = item.data as Int / 2
            bottomMargin = item.data / 2
            marginStart = item.args[0] as Int
            marginEnd = item.args[1] as Int
        }
        // This is black at alpha 0x1F, roughly 12% opacity.
        view.setBackgroundColor(0x1F000000)
    }

    fun header() = header

    fun memoryUsage() = memoryUsage

    fun textAction() = header

    fun memoryInfo() = memoryInfo

    fun appCache() = appCache

    fun divider() = divider
}
