package com.caldazo.avengers.presenter

import android.content.Intent
import base.BasePresenter
import com.caldazo.avengers.activity.GameBoostActivity
import com.caldazo.avengers.fragment.BaseListFragment
import com.caldazo.avengers.helper.MarvelDBHelper.GameBoost
import model.CardModel

/**
 * The game list's items: a tap on a game boosts it, from where its icon is on the screen.
 */
class ListItemPresenter : BasePresenter() {
    override fun bind(model: CardModel) {
        (model.data as BaseListFragment).adapter().onItemClick = { view, card ->
            val location = IntArray(2)
            view.getLocationInWindow(location)
            view.context.startActivity(Intent(view.context, GameBoostActivity::class.java)
                .putExtra("package_name", (card.data as GameBoost).packageName)
                .putExtra("icon_x_pos", location[0])
                .putExtra("icon_y_pos", location[1]))
        }
    }
}
