/*
 * Shows how much storage can be cleaned, lists the per-app entries behind that total, and runs the
 * clean while a five-second animation counts the shown size down to zero. onCreate copies
 * CleanManager.totalSize into romSize, fills the size label and starts a background load of the
 * list. The first tap with a non-zero total disables the button, launches the background clean and
 * starts the rotation. The end listener then switches the screen to its finished look and swaps
 * the list for one summary card. From then on, state is DONE and the button only closes the
 * screen.
 */
package com.caldazo.avengers.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.helper.FormatUtils
import com.caldazo.avengers.helper.NotifyHelper
import com.caldazo.avengers.manager.CleanManager
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.DisplayUtils
import com.caldazo.walkr.view.WRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.CardModel
import prefs.CleanPrefs
import recycler.CleanAdapter
import res.R
class RomCleanActivity : BaseThemeActivity() {

    private lateinit var adapter: CleanAdapter
    private lateinit var romSizeView: ThemeTextView
    private lateinit var romSizeUnit: ThemeTextView
    private lateinit var buttonClean: View

    /**
     * Read once in onCreate. Both the countdown and the summary card use this starting value, not
     * later reads of CleanManager.totalSize.
     */
    private var romSize: Long = 0L
    /**
     * Stays INIT until a tap finds a non-zero total. After that it is never set back, so every
     * later tap goes to onBackPressed.
     */
    private var state = State.INIT

    private enum class State {
        INIT, DONE
    }

    override fun getStatusBarColor(): Int {
        return ThemeManager.getInstance().getAccentColor()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_rom_clean)

        romSize = CleanManager.totalSize
        adapter = CleanAdapter()
        findViewById<WRecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@RomCleanActivity)
            adapter = this@RomCleanActivity.adapter
        }
        // spacer items above and below the list
        adapter.apply {
            setHeaderData(CardModel(666006).apply {
                height = DisplayUtils.dpToPx(38f, this@RomCleanActivity)
                spanSize = 4
            })
            setFooterData(CardModel(666006).apply {
                height = DisplayUtils.dpToPx(8f, this@RomCleanActivity)
                spanSize = 4
            })
        }
        findViewById<ThemeIcon>(R.id.clean_icon).setImageResId(R.drawable.icon_clean)
        romSizeView = findViewById(R.id.percent)
        romSizeUnit = findViewById(R.id.unit)
        buttonClean = findViewById(R.id.button_clean)
        romSizeView.text = FormatUtils.formatSize(romSize.toDouble())
        romSizeUnit.text = FormatUtils.sizeUnit(romSize.toDouble())
        buttonClean.setOnClickListener { onCleanClick(it) }

        initAd()
        addCleanItem()
    }

    private fun addCleanItem() {
        // Package lookups for every entry run on Dispatchers.Default. Only the finished list is
        // sent back to the main thread for the adapter, so the UI is not blocked during the
        // lookups.
        lifecycleScope.launch(Dispatchers.Default) {
            val installed = CleanManager.getGarbages()
            val result = mutableListOf<CardModel>()
            val pm = MarvelApp.context().packageManager
            for (cleanModel in installed) {
                try {
                    // getApplicationInfo throws for a package that is not installed. The empty
                    // catch drops that entry, so the list can be shorter than getGarbages(), or
                    // empty.
                    pm.getApplicationInfo(cleanModel.pkgName, PackageManager.GET_META_DATA).run {
                        // only non-system apps are listed
                        if (flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                            result.add(CardModel(1051, cleanModel))
                        }
                    }
                } catch (ignored: Exception) {
                }
            }
            // A child of the same lifecycleScope, so it is cancelled along with the outer job if
            // the activity is destroyed first.
            launch(Dispatchers.Main) { adapter.showCleanItems(result) }
        }
    }

    private fun cleanRunningProcess() {
        lifecycleScope.launch(Dispatchers.Default) {
            // The total is checked again on the background thread. The size is saved to CleanPrefs
            // before CleanManager.clean() runs, so the stored figure is the amount before
            // cleaning.
            if (CleanManager.totalSize > 0) {
                CleanPrefs.apply {
                    setCleanSize(CleanManager.totalSize)
                    saveState()
                }
                CleanManager.clean()
                state = State.DONE
            }
        }
    }

    private fun onCleanClick(view: View) {
        when (state) {
            State.INIT -> {
                // With nothing to clean, only a toast is shown. State stays INIT and the button
                // stays enabled, so the user can tap again.
                if (CleanManager.totalSize == 0L) {
                    Toast.makeText(view.context, R.string.clean_nothing, Toast.LENGTH_SHORT).show()
                    return
                }
                // State switches before the work starts. The button stays disabled until
                // onAnimationEnd turns it back on, which stops a second clean during the
                // animation.
                state = State.DONE
                buttonClean.isEnabled = false
                cleanRunningProcess()
                startRotateAnimation()
            }
            State.DONE -> onBackPressed()
        }
    }

    private fun startRotateAnimation() {
        // Rotating through 3600 degrees in 5000 ms gives ten full turns. The accelerate-decelerate
        // curve makes them slow at the start and end and fast in the middle.
        ObjectAnimator.ofFloat(findViewById<View>(R.id.clean_rotate), "rotation", 0f, 3600f).apply {
            // This must match the 5000f divisor in updateSizeText; otherwise the countdown reaches
            // zero too early or never reaches it.
            duration = 5000
            addListener(animationListener)
            addUpdateListener(updateListener)
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }

    private val animationListener = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator) {
            animateIconScale(true)
            findViewById<View>(R.id.clean_rotate).visibility = View.VISIBLE
        }

        // Reverses the icon zoom, hides the spinner, shows the finished icon and text, and hides
        // the unit. It then replaces every list item with one card built from romSize and enables
        // the button again. Last, it refreshes the widget and shows an interstitial if an ad
        // controller exists.
        override fun onAnimationEnd(animation: Animator) {
            animateIconScale(false)
            findViewById<View>(R.id.clean_rotate).visibility = View.INVISIBLE
            findViewById<ThemeIcon>(R.id.clean_icon).setImageResId(R.drawable.icon_clean_done)
            romSizeView.setText(R.string.clean_done)
            romSizeUnit.visibility = View.GONE
            val list = mutableListOf<CardModel>()
            list.add(CardModel(1034, romSize))
            adapter.updateData(list)
            buttonClean.isEnabled = true
            NotifyHelper.updateWidgetIfNeed(application)
            MarvelApp.context().getAdController()?.showInterstitial(this@RomCleanActivity)
        }
    }

    private val updateListener = ValueAnimator.AnimatorUpdateListener { updateSizeText(it) }

    /**
     * zoomIn scales the icon container from 1 to 1.5; false scales it from 1.5 back to 1. X and Y
     * run together over 500 ms, so the icon grows at the start of the rotation and shrinks at its
     * end.
     */
    private fun animateIconScale(zoomIn: Boolean) {
        val view: View = findViewById(R.id.clean_icon_container)
        val animX = ObjectAnimator.ofFloat(view, "scaleX", if (zoomIn) 1f else 1.5f, if (zoomIn) 1.5f else 1f)
        val animY = ObjectAnimator.ofFloat(view, "scaleY", if (zoomIn) 1f else 1.5f, if (zoomIn) 1.5f else 1f)
        AnimatorSet().apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            play(animX).with(animY)
            start()
        }
    }

    private fun initAd() {
        // An interstitial is prepared only when the app runs under this one package name. Under
        // any other package nothing is prepared here.
        if ("com.caldazo.vision" == packageName) {
            MarvelApp.context().getAdController()?.initInterstitial("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        }
    }

    // counts the shown size down to zero over the animation's duration
    private fun updateSizeText(animation: ValueAnimator) {
        // Example: with romSize 200 MB and currentPlayTime 2500, ratio = 1 − 0.5 = 0.5, so 100 MB
        // is shown. coerceAtLeast(0) keeps the value from going negative if a frame's play time
        // passes 5000.
        val ratio = (1 - animation.currentPlayTime / 5000f).coerceAtLeast(0f)
        romSizeView.text = FormatUtils.formatSize((romSize * ratio).toDouble())
        romSizeUnit.text = FormatUtils.sizeUnit((romSize * ratio).toDouble())
    }
}
