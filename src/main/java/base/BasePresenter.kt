package base

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.caldazo.walkr.util.ViewFinder
import model.CardModel

/**
 * One piece of a card's behaviour: PresenterBinder sets it on its view, then hands it the card.
 */
abstract class BasePresenter {
    lateinit var rootView: View
    lateinit var holder: ViewFinder

    /** The screen that shows the card, whose scope the presenter's work runs in. */
    val host get() = this
    val scope get() = (rootView.context as LifecycleOwner).lifecycleScope

    fun setup(view: View) {
        rootView = view
        holder = ViewFinder(view)
    }

    abstract fun bind(model: CardModel)

    open fun unbind() {
    }
}
