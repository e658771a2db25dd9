/*
 * Fills the percent text from the total and available figures of a MemSnapshotPair.
 */
package com.caldazo.avengers.presenter

import android.widget.TextView
import base.BasePresenter
import com.caldazo.avengers.fragment.MemSnapshotPair
import com.caldazo.res.R
import model.CardModel

/** The memory in use, as a share of the total. */
class MemBoostSummaryPresenter : BasePresenter() {
    override fun bind(model: CardModel) {
        val pair = model.data as MemSnapshotPair
        // A zero total gives 0; otherwise, for example, total 8000 and available 2000 give 6000 *
        // 100 / 8000 = 75.
        val used = if (pair.total > 0) (pair.total - pair.available) * 100 / pair.total else 0
        rootView.findViewById<TextView>(R.id.percent).text = "$used%"
    }
}
