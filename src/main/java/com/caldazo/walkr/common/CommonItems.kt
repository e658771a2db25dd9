package com.caldazo.walkr.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caldazo.res.R
import com.caldazo.walkr.view.WRecyclerView.ItemType
import model.Item
import model.ListItem

/** The rows every walkr list has: spaces and ad rows (ads are a stand-in: the row stays empty). */
object CommonItems {
    private val space = ItemType({ View(it.context) }) { view, item ->
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, item.data as Int)
    }
    private val ad = ItemType({ View(it.context) }) { view, _ ->
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, 0)
    }

    fun space() = space

    fun ad() = ad

    /** A row of the card_item layout (icon, title, detail); a tap runs the item's click. */
    fun textType(bind: (View, ListItem) -> Unit) = ItemType({
        LayoutInflater.from(it.context).inflate(R.layout.card_item, it, false)
    }) { view, item ->
        view.setOnClickListener((item as? Item)?.click?.let { click -> View.OnClickListener { click() } })
        bind(view, item)
    }

    fun show(view: View, title: CharSequence, detail: CharSequence = "", icon: android.graphics.drawable.Drawable? = null) {
        view.findViewById<ImageView>(R.id.icon).setImageDrawable(icon)
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.detail).text = detail
    }
}
