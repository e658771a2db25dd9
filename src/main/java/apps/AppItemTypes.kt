/*
 * Builds the row types of the app lists once, when the object is first used, and each getter hands
 * back that same instance. The rows are an app, a tip, the API charts and ranked items, and the
 * installer group chart and items. The target and minimum API pairs are made by the same two
 * builders and differ only in the level function they read from each app. Each shown percentage
 * comes from share.
 */
package apps

import android.content.pm.ApplicationInfo
import android.view.View
import com.caldazo.avengers.app.presenter.AppGroup
import com.caldazo.res.R
import com.caldazo.walkr.common.CommonItems
import model.ListItem

/**
 * The rows of the app lists: an app; a tip; the API level or group charts (each level or group with
 * its share of the apps) and their ranked items.
 */
object AppItemTypes {
    /**
     * Whole percent, rounded down: 7 apps of 30 give 700 / 30 = 23. A total of zero gives 0 rather
     * than dividing by zero.
     */
    private fun share(count: Int, total: Int) = if (total > 0) count * 100 / total else 0

    /**
     * item.data is the list of apps at one level and must not be empty, since the level is read
     * from its first app. args[0] is the total and args[1] the zero-based rank, shown from 1: rank
     * 0 reads "#1".
     */
    private fun apiRank(level: (ApplicationInfo) -> Int) = CommonItems.textType { view, item ->
        val apps = item.data as List<*>
        val total = item.args[0] as Int
        val rank = item.args[1] as Int
        CommonItems.show(view, "#${rank + 1}  API ${level(apps[0] as ApplicationInfo)}",
            view.context.getString(R.string.app_group_share, apps.size, share(apps.size, total)))
    }

    /**
     * item.data is a list of map entries whose values are app lists. Each entry becomes "API
     * level: percent", and the entries are joined by two spaces.
     */
    private fun apiChart(level: (ApplicationInfo) -> Int) = CommonItems.textType { view, item ->
        val total = item.args[0] as Int
        CommonItems.show(view, (item.data as List<*>).joinToString("  ") {
            val apps = (it as Map.Entry<*, *>).value as List<*>
            "API ${level(apps[0] as ApplicationInfo)}: ${share(apps.size, total)}%"
        })
    }

    /**
     * An empty group name shows the unknown string instead.
     */
    private fun groupName(view: View, group: AppGroup) = group.name.ifEmpty { view.context.getString(R.string.unknown) }

    /**
     * Shows the app's label, its target API level and its icon, all loaded through the package
     * manager.
     */
    private val app = CommonItems.textType { view, item ->
        val info = item.data as ApplicationInfo
        val pm = view.context.packageManager
        CommonItems.show(view, info.loadLabel(pm), "API ${info.targetSdkVersion}", info.loadIcon(pm))
    }
    private val tip = CommonItems.textType { view, item -> CommonItems.show(view, item.data as String) }
    private val targetChart = apiChart { it.targetSdkVersion }
    private val targetItem = apiRank { it.targetSdkVersion }
    private val minChart = apiChart { it.minSdkVersion }
    private val minItem = apiRank { it.minSdkVersion }
    /**
     * Each group's share is taken against the total carried by that group, not against a total
     * passed in args.
     */
    private val groupChart = CommonItems.textType { view, item ->
        CommonItems.show(view, (item.data as List<*>).joinToString("  ") {
            val group = it as AppGroup
            "${groupName(view, group)}: ${share(group.apps.size, group.total)}%"
        })
    }
    /**
     * The rank shown is the group's index plus one.
     */
    private val groupItem = CommonItems.textType { view, item: ListItem ->
        val group = item.data as AppGroup
        CommonItems.show(view, "#${group.index + 1}  ${groupName(view, group)}",
            view.context.getString(R.string.app_group_share, group.apps.size, share(group.apps.size, group.total)))
    }

    fun itemType() = app

    fun tipType() = tip

    fun targetApiChart() = targetChart

    fun targetApiItem() = targetItem

    fun minApiGroupType() = minChart

    fun minApiItemType() = minItem

    fun installerGroupType() = groupChart

    fun installerItemType() = groupItem
}
