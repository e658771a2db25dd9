/*
 * Shows a swipeable list of installed apps in which each app card is marked checked if its package
 * appears among the stored game boosts. initView first shows a two-card placeholder list. It then
 * builds the real list on the IO dispatcher and passes it to the adapter back on the main thread.
 */
package com.caldazo.avengers.activity

import adapter.CardAdapter
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import card.CardModel
import com.caldazo.avengers.manager.DBManager
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.util.AppHelper
import com.caldazo.walkr.view.WRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import resources.R

class GameAddActivity : BaseSwipeActivity() {

  private lateinit var recyclerView: WRecyclerView
  private lateinit var adapter: CardAdapter

  override fun isSwipeEnabled(): Boolean = true

  override fun getLayoutId(): Int = R.layout.activity_game_add

  override fun getThemeId(): Int = ThemeManager.getInstance().themeId

  override fun initView() {
    adapter = CardAdapter()
    recyclerView = root.findViewById(R.id.bottom_dialog_content)
    recyclerView.setLayoutManager(LinearLayoutManager(this))
    recyclerView.setAdapter(adapter)
    val list = ArrayList<CardModel>()
    list.add(CardModel(666005))
    list.add(CardModel(2002))
    adapter.setData(list)
    lifecycleScope.launch(Dispatchers.Main) {
      val list = loadData()
      adapter.setData(list)
    }
  }

  private suspend fun loadData(): List<CardModel> = withContext(Dispatchers.IO) {
    val games = ArrayList<String>()
    // Any database failure is swallowed, leaving games empty so every app card loads unchecked
    // instead of the screen failing.
    try {
      for (game in DBManager.dbHelper.queryGameBoosts(1000)) {
        games.add(game.packageName)
      }
    } catch (e: Exception) {
    }
    val list = ArrayList<CardModel>()
    // The real list starts with the same 666005 card as the placeholder, so that card stays first
    // after the swap.
    list.add(CardModel(666005))
    for (app in AppHelper.loadApps()) {
      val appModel = model.AppModel()
      appModel.name = app.name
      appModel.icon = app.icon
      appModel.packageName = app.packageName
      // For example, if the query returned a boost for package "a.b", the app whose packageName is
      // "a.b" gets checked = true and all others false.
      appModel.checked = games.contains(app.packageName)
      list.add(CardModel(1094, appModel))
    }
    return@withContext list
  }
}
