package com.caldazo.walkr.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.ListItem

/**
 * The walkr screens' list (androidx): its adapters hold rows, the headers first, then the data, then
 * the footer; each adapter shows its own kind of row (cards, list items).
 */
class WRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    abstract class Adapter : RecyclerView.Adapter<Holder>() {
        private val headers = ArrayList<Any?>()
        private val data = ArrayList<Any?>()
        private var footer: Any? = null

        private fun row(position: Int): Any? = (headers + data + listOfNotNull(footer))[position]

        /** The view type of a row, bound to each row of that type by bindItem. */
        protected abstract fun typeOf(item: Any?): Int

        protected abstract fun createView(parent: ViewGroup, type: Int): View

        protected abstract fun bindItem(view: View, item: Any?)

        override fun getItemCount() = headers.size + data.size + (if (footer == null) 0 else 1)

        override fun getItemViewType(position: Int) = typeOf(row(position))

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(createView(parent, viewType))

        override fun onBindViewHolder(holder: Holder, position: Int) = bindItem(holder.itemView, row(position))

        fun setData(list: List<Any?>) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }

        fun setItems(list: List<Any?>) = setData(list)

        fun submitList(list: List<Any?>) = setData(list)

        fun addData(list: List<Any?>) {
            data.addAll(list)
            notifyDataSetChanged()
        }

        fun updateData(list: List<Any?>) = setData(list)

        fun addHeader(model: Any?) {
            headers.add(model)
            notifyDataSetChanged()
        }

        fun setHeaderData(model: Any?) {
            headers.clear()
            addHeader(model)
        }

        fun setFooter(model: Any?) {
            footer = model
            notifyDataSetChanged()
        }

        fun setFooterData(model: Any?) = setFooter(model)
    }

    /** List items, each shown by its own item type. */
    open class ItemAdapter : Adapter() {
        private val types = ArrayList<ItemType>()

        override fun typeOf(item: Any?): Int {
            val type = (item as ListItem).type
            if (!types.contains(type)) types.add(type)
            return types.indexOf(type)
        }

        override fun createView(parent: ViewGroup, type: Int) = types[type].create(parent)

        override fun bindItem(view: View, item: Any?) = (item as ListItem).let { it.type.bind(view, it) }
    }

    /** A kind of list row: the view it makes and how the view shows an item. */
    class ItemType(val create: (ViewGroup) -> View, val bind: (View, ListItem) -> Unit)
}
