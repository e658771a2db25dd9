package adapter

import apps.AppItemTypes

/** The app lists' rows under the names the target API and signature screens give them. */
object ViewTypes {
    fun header() = AppItemTypes.tipType()

    fun apiChart() = AppItemTypes.targetApiChart()

    fun apiItem() = AppItemTypes.targetApiItem()

    fun groupChart() = AppItemTypes.installerGroupType()

    fun groupItem() = AppItemTypes.installerItemType()
}
