/*
 * Gives a fragment a single list of game cards. The list is wired in onViewCreated, then the
 * subclass sets the rest of the layout up in initView and fills the cards in loadModel.
 * ListAdapter holds the cards, and subclasses change them through adapter(): all at once by
 * setting items, or one at a time with addItem and removeItem. Each of these calls sends the
 * matching change notice. Taps reach the subclass through onItemClick.
 */
package com.caldazo.avengers.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.avengers.helper.MarvelDBHelper.GameBoost
import com.caldazo.res.R
import model.CardModel

/**
 * A fragment whose list of cards loadModel fills; initView sets the rest of its layout up.
 */
abstract class BaseListFragment : Fragment() {

    /** The list's cards: 1090 a game, its icon and name. */
    class ListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Setting a new list redraws every row.
         */
        var items: MutableList<CardModel?> = ArrayList()
            set(value) {
                field = value
                notifyDataSetChanged()
            }
        var onItemClick: ((View, CardModel) -> Unit)? = null

        /**
         * Entries read here must be non-null, because the !! throws on a null card.
         */
        fun getItem(position: Int): CardModel = items[position]!!

        fun addItem(model: CardModel) {
            items.add(model)
            // Only the new last row is announced, so the rest of the list is not rebound.
            notifyItemInserted(items.size - 1)
        }

        /**
         * The model is expected to be in the list. Otherwise indexOf gives -1 and removeAt throws.
         */
        fun removeItem(model: CardModel?) {
            val position = items.indexOf(model)
            items.removeAt(position)
            notifyItemRemoved(position)
        }

        override fun getItemCount() = items.size

        /**
         * The card's type becomes the view type, but every type inflates the same card_item
         * layout.
         */
        override fun getItemViewType(position: Int) = getItem(position).type

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.card_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val card = getItem(position)
            // Every card's data must be a GameBoost, whatever its type.
            val game = card.data as GameBoost
            holder.itemView.findViewById<ImageView>(R.id.icon).setImageDrawable(game.icon)
            holder.itemView.findViewById<TextView>(R.id.title).text = game.label
            // A click with no onItemClick set does nothing.
            holder.itemView.setOnClickListener { view -> onItemClick?.invoke(view, card) }
        }
    }

    private val listAdapter = ListAdapter()
    /**
     * Set in onViewCreated, so calling recyclerView() before that throws.
     */
    private lateinit var list: RecyclerView

    fun adapter() = listAdapter

    fun recyclerView() = list

    abstract fun initView(view: View)

    abstract fun loadModel(models: MutableList<CardModel?>, context: Context)

    abstract fun clearViewCache()

    /**
     * The list is found and given its adapter before initView runs, so initView can already use
     * recyclerView() and adapter(). loadModel then gets a new empty list, not the adapter's items.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        list = view.findViewById(R.id.recycler_view)
        list.adapter = listAdapter
        initView(view)
        loadModel(ArrayList(), view.context)
    }
}
