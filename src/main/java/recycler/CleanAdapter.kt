package recycler

import adapter.CardAdapter
import model.CardModel

/** The ROM clean list: the clean item cards between the screen's spaces. */
class CleanAdapter : CardAdapter() {
    fun showCleanItems(items: List<CardModel>) = setData(items)
}
