package binder

import android.view.View
import base.BasePresenter
import model.CardModel

/** Sets presenters on the views of a layout, each by its view id, and binds them to one card. */
class PresenterBinder(private val view: View) {
    private val presenters = ArrayList<BasePresenter>()

    fun presenter(id: Int, presenter: BasePresenter): PresenterBinder {
        presenter.setup(view.findViewById(id))
        presenters.add(presenter)
        return this
    }

    fun bindModel(model: CardModel): PresenterBinder {
        presenters.forEach { it.bind(model) }
        return this
    }
}
