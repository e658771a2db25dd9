/*
 * Lists installed games as cards in a two-column list and keeps that list in step with add and
 * remove events. On first run it scans installed apps with GameChecker and stores the games it
 * finds. On later runs it reads the stored boosts from the database. Cards are built on the IO
 * dispatcher inside lifecycleScope, then handed to the adapter, and the empty tip is refreshed.
 * EventBus registration lasts from onAttach to onDetach, so boost events change the adapter only
 * while the fragment is attached.
 */
package com.caldazo.avengers.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import binder.PresenterBinder
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.helper.MarvelDBHelper.GameBoost
import com.caldazo.avengers.manager.DBManager
import com.caldazo.avengers.presenter.CardPresenter
import com.caldazo.avengers.presenter.GameMemCurvePresenter
import com.caldazo.avengers.presenter.ListItemPresenter
import com.caldazo.avengers.presenter.MemBoostFloatPresenter
import com.caldazo.avengers.presenter.MemBoostSummaryPresenter
import com.caldazo.boat.manager.MemInfoManager
import com.caldazo.walkr.presenter.MixedLayoutManager
import com.caldazo.walkr.util.AppHelper
import com.caldazo.walkr.util.PrefHelper
import com.caldazo.walkr.util.ViewUtils
import de.greenrobot.event.EventBus
import game.GameChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.caldazo.avengers.fragment.MemSnapshotPair
import com.caldazo.avengers.fragment.BoostEvent
import model.CardModel
import res.R
import com.caldazo.avengers.fragment.AppStateManager

class GameBoostFragment : BaseListFragment() {

    private val viewCache = mutableMapOf<Int, View>()

    private lateinit var emptyView: View
    private lateinit var bottomTip: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return ViewUtils.inflate(container, R.layout.fragment_game_boost)
    }

    override fun initView(view: View) {
        // Items of type 2000 take both columns of the two-span grid. Every other type falls back
        // to MixedLayoutManager's own rule.
        val l = object : MixedLayoutManager(context, 2, adapter()) {
            override fun isFullSpan(item: Int): Boolean{
                return if (adapter().getItem(item).type == 2000) true else super.isFullSpan(item)
            }
        }
        recyclerView().layoutManager = l;
        emptyView = view.findViewById(R.id.empty_tip)
        bottomTip = view.findViewById(R.id.bottom_tip)

        PresenterBinder(view)
            .presenter(R.id.card_list, ListItemPresenter())
            .presenter(R.id.card_list, CardPresenter())

            .presenter(R.id.float_boost, MemBoostFloatPresenter())
            .presenter(R.id.float_boost, CardPresenter())
            .bindModel(CardModel(1000, this))

        // RAM totals are read inside a coroutine tied to the fragment lifecycle. The summary card
        // is bound only after both values are set on the pair.
        lifecycleScope.launch {
            val pair = MemSnapshotPair()
            pair.total = MemInfoManager.currentTotalRam()
            pair.available = MemInfoManager.currentAvailRam()
            PresenterBinder(view)
                .presenter(R.id.summary_card, MemBoostSummaryPresenter())
                .presenter(R.id.summary_card, GameMemCurvePresenter())
                .bindModel(CardModel(1000, pair))
        }

        // The ad slot is bound only when the running app's package name equals this exact string.
        // In any other case ad_container gets no presenter.
        if (view.context.packageName == "com.caldazo.game.booster.lite") {
            val model = CardModel(2000)
            model.data = "ca-app-pub-0000000000000000/0000000000"
            PresenterBinder(view)
                .presenter(R.id.ad_container, MarvelApp.app.adPresenter)
                .bindModel(model)
        }
    }

    /**
     * Cards are appended to the list passed in, and that same list then becomes the adapter's
     * items, so caller and adapter share one list. The launch returns at once, so the items appear
     * later.
     */
    override fun loadModel(models: MutableList<CardModel?>, context: Context) {
        lifecycleScope.launch {
            val cards = buildItems()
            models.addAll(cards)
            adapter().items = models
            refreshEmptyView()
        }
    }

    /**
     * Runs on IO because it reads the database and queries the package manager for each app.
     * Stored boosts whose package no longer resolves are left out of the result but stay in the
     * database.
     */
    private suspend fun buildItems(): List<CardModel> = withContext(Dispatchers.IO) {
        val cards = mutableListOf<CardModel>()
        if (PrefHelper.getBoolean("KEY_HAVE_SCANED_GAME", false)) {
            for (boost in DBManager.marvelDB().gameBoosts(1000)) {
                if (tryLoadAppInfo(boost)) {
                    val model = CardModel(1090, boost)
                    cards.add(model)
                }
            }
        } else {
            // First run: scan the installed apps for games and store the ones found.
            PrefHelper.putBoolean("KEY_HAVE_SCANED_GAME", true)
            val list = AppHelper.getAppInfos()
            // Ids start at the current time in milliseconds and go up by one for each game
            // package, for example 5000, 5001, 5002. This gives boosts from one scan distinct ids.
            var index = System.currentTimeMillis()
            val games = mutableListOf<String>()
            for (appInfo in list) {
                if (GameChecker.isGamePackage(appInfo.packageName)) {
                    val boostData = GameBoost(index++, appInfo.packageName)
                    if (tryLoadAppInfo(boostData)) {
                        val model = CardModel(1090, boostData)
                        cards.add(model)
                        games.add(appInfo.packageName)
                    }
                }
            }
            // Only packages whose app info loaded are saved. A scan that finds nothing writes
            // nothing.
            if (games.isNotEmpty()) {
                DBManager.saveGamePackages(games)
            }
        }
        cards
    }

    /**
     * Fills icon and label on the given boost in place. Returns false, after printing the stack
     * trace, when the package cannot be found or loading throws.
     */
    private fun tryLoadAppInfo(boostData: GameBoost): Boolean {
        try {
            val packageManager = MarvelApp.app.packageManager
            val info = packageManager.getApplicationInfo(boostData.packageName, PackageManager.GET_META_DATA)
            boostData.icon = info.loadIcon(packageManager)
            boostData.label = info.loadLabel(packageManager).toString()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * A null or empty item list marks that there is no game and shows the empty tip. The bottom
     * tip then slides up from 400 pixels below its place over 1.5 seconds.
     */
    private fun refreshEmptyView() {
        if (adapter().items == null || adapter().items.isEmpty()) {
            AppStateManager.instance().setHasGame(false)
            emptyView.visibility = View.VISIBLE
            val animator = ObjectAnimator.ofFloat(bottomTip, "translationY", 400f, 0f)
            animator.duration = 1500
            animator.start()
        } else {
            emptyView.visibility = View.GONE
        }
    }

    override fun onAttach(context: Context) {
        EventBus.getDefault().register(this)
        super.onAttach(context)
    }

    override fun onDetach() {
        EventBus.getDefault().unregister(this)
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * EventBus calls this on the main thread because of its method name. An add whose package info
     * cannot load returns early and skips the refresh. A remove deletes only the first card with a
     * matching package, then stops.
     */
    fun onEventMainThread(event: BoostEvent) {
        when (event.type) {
            "game_boost_add" -> {
                val gamePackage = event.data as String
                val info = GameBoost(System.currentTimeMillis(), gamePackage)
                if (!tryLoadAppInfo(info)) {
                    return
                }
                val model = CardModel(1090)
                model.data = info
                adapter().addItem(model)
            }
            "game_boost_remove" -> {
                val packageName = event.data as String
                for (cardModel in adapter().items) {
                    val model = cardModel as CardModel
                    if (TextUtils.equals((model.data as GameBoost).packageName, packageName)) {
                        adapter().removeItem(cardModel)
                        break
                    }
                }
            }
            else -> return
        }
        refreshEmptyView()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
