package com.caldazo.walkr.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.CardModel

/**
 * The walkr screens' list (androidx): its adapters hold cards, the headers first, then the data, then
 * the footer.
 */
class WRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    abstract class Adapter : RecyclerView.Adapter<Holder>() {
        private val headers = ArrayList<CardModel>()
        private val data = ArrayList<CardModel>()
        private var footer: CardModel? = null

        private fun card(position: Int): CardModel = (headers + data + listOfNotNull(footer))[position]

        /** The view of a card type, bound to each card of that type by bindView. */
        protected abstract fun createView(parent: ViewGroup, type: Int): View

        protected abstract fun bindView(view: View, model: CardModel)

        override fun getItemCount() = headers.size + data.size + (if (footer == null) 0 else 1)

        override fun getItemViewType(position: Int) = card(position).type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(createView(parent, viewType))

        override fun onBindViewHolder(holder: Holder, position: Int) = bindView(holder.itemView, card(position))

        fun setData(list: List<CardModel>) {
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }

        fun addData(list: List<CardModel>) {
            data.addAll(list)
            notifyDataSetChanged()
        }

        fun updateData(list: List<CardModel>) = setData(list)

        fun addHeader(model: CardModel) {
            headers.add(model)
            notifyDataSetChanged()
        }

        fun setHeaderData(model: CardModel) {
            headers.clear()
            addHeader(model)
        }

        fun setFooter(model: CardModel) {
            footer = model
            notifyDataSetChanged()
        }

        fun setFooterData(model: CardModel) = setFooter(model)
    }
}
