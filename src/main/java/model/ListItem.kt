package model

import com.caldazo.walkr.view.WRecyclerView

/**
 * A row of a walkr list: its item type, its data and the figures the type shows with it (a total,
 * a rank, margins).
 */
open class ListItem(val type: WRecyclerView.ItemType, val data: Any? = null, vararg val args: Any?)
