package com.caldazo.walkr.presenter

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import com.caldazo.avengers.fragment.BaseListFragment

/** A grid of spanCount columns where a full-span item takes a whole row. */
open class MixedLayoutManager(context: Context?, spanCount: Int, adapter: BaseListFragment.ListAdapter) :
    GridLayoutManager(context, spanCount) {
    init {
        spanSizeLookup = object : SpanSizeLookup() {
            override fun getSpanSize(position: Int) = if (isFullSpan(position)) spanCount else 1
        }
    }

    open fun isFullSpan(item: Int) = false
}
