/*
 * Popup menu offering three app filters, identified by the integers 0, 1 and 2. The PopMenu base
 * class drives it through untyped callbacks, and each override casts the item data to Int and
 * forwards it to a typed helper. Selection state lives in the inherited selected collection, which
 * isItemSelected and deselectItem scan. markSelected and markUnselected only restyle the row view.
 */
package com.caldazo.vision

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.caldazo.walkr.popup.PopMenu
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeRectRelativeLayout
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.ViewInflater

class PopHome(context: Context) : PopMenu(context) {

    override fun loadItems() {
        // The list order is the display order, and the values are the type codes passed back to
        // every callback.
        val list = arrayListOf<Int>()
        list.add(0) // user apps
        list.add(1) // system apps
        list.add(2) // all apps
        setData(list)
    }

    /**
     * The cast holds because loadItems supplies only Ints; any other data would make the cast
     * throw ClassCastException.
     */
    override fun createView(data: Any?): View {
        return createItemView(data as Int)
    }

    override fun checkSelected(data: Any?): Boolean {
        return isItemSelected(data as Int)
    }

    override fun removeSelected(data: Any?) {
        deselectItem(data as Int)
    }

    /**
     * itemView must be non-null; a null view throws at the !! assertion.
     */
    override fun showSelected(itemView: View?, data: Any?) {
        markSelected(itemView!!, data as Int)
    }

    override fun showUnselected(itemView: View?, data: Any?) {
        markUnselected(itemView!!, data as Int)
    }

    /**
     * Any type other than 0 or 1 falls back to the all-apps icon, which matches the fallback in
     * getTypeLabel.
     */
    private fun getTypeIcon(type: Int): Int {
        return when (type) {
            0 -> R.drawable.tab_app_user
            1 -> R.drawable.tab_app_system
            else -> R.drawable.tab_app_all
        }
    }

    private fun getTypeLabel(type: Int): String {
        return when (type) {
            0 -> resources.getString(R.string.app_user)
            1 -> resources.getString(R.string.app_system)
            else -> resources.getString(R.string.app_all)
        }
    }

    /**
     * Rows are inflated into popListView with the selection marker hidden; markSelected makes the
     * marker visible.
     */
    fun createItemView(type: Int): View {
        val view = ViewInflater.inflate(popListView, R.layout.pop_select_text) as ViewGroup
        view.findViewById<TextView>(R.id.item_name).text = getTypeLabel(type)
        view.findViewById<ThemeIcon>(R.id.item_icon).setImageResId(getTypeIcon(type))
        view.findViewById<View>(R.id.item_select).visibility = View.GONE
        return view
    }

    /**
     * Linear scan that compares each selected value with the type code.
     */
    fun isItemSelected(data: Int): Boolean {
        for (type in selected) {
            if (type == data) {
                return true
            }
        }
        return false
    }

    /**
     * Removes only the first matching entry and stops iterating at once, so the loop never
     * continues over the collection after it changes.
     */
    fun deselectItem(data: Int) {
        for (type in selected) {
            if (type == data) {
                selected.remove(type)
                break
            }
        }
    }

    /**
     * Selected and unselected rows differ in the color modes of the background and the label, and
     * in whether the marker is visible.
     */
    fun markSelected(itemView: View, data: Int) {
        itemView.findViewById<ThemeRectRelativeLayout>(R.id.item_bg).setColorMode(2)
        itemView.findViewById<ThemeTextView>(R.id.item_name).setColorMode(0)
        itemView.findViewById<View>(R.id.item_select).visibility = View.VISIBLE
    }

    fun markUnselected(itemView: View, data: Int) {
        itemView.findViewById<ThemeRectRelativeLayout>(R.id.item_bg).setColorMode(1)
        itemView.findViewById<ThemeTextView>(R.id.item_name).setColorMode(5)
        itemView.findViewById<View>(R.id.item_select).visibility = View.GONE
    }
}
