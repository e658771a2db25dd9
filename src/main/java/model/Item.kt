package model

import com.caldazo.walkr.view.WRecyclerView

/** A list row made by a factory (an item type), with what a tap on it does. */
class Item(factory: WRecyclerView.ItemType, data: Any? = null, vararg args: Int, val click: (() -> Unit)? = null) :
    ListItem(factory, data, *args.toTypedArray())
