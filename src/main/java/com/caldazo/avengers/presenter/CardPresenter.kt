package com.caldazo.avengers.presenter

import base.BasePresenter
import com.caldazo.walkr.util.UiUtil
import model.CardModel

/** Shows its view as a card, in the card colour. */
class CardPresenter : BasePresenter() {
    override fun bind(model: CardModel) {
        rootView.setBackgroundColor(UiUtil.color(0))
    }
}
