/*
 * Runs a one-shot CPU cool-down screen: it shows the current CPU temperature, lists installed apps
 * as cards, and on a button press kills background apps, records the cooling and plays a
 * 7.5-second rotation animation. A private State moves from INIT to DONE on the first press. Once
 * DONE, live temperature updates from the CpuInfoManager listener are ignored and a further press
 * leaves the screen. The listener is registered only between onResume and onPause. When the
 * rotation ends, its listener shows the finished image and text, gives the adapter a one-card
 * list, re-enables the button, refreshes widgets and asks the ad helper to show an ad.
 */
package com.caldazo.avengers.activity

import adapter.CardAdapter
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import card.CardModel
import com.caldazo.avengers.MarvelApp
import com.caldazo.avengers.helper.FormatUtils
import com.caldazo.avengers.helper.NotifyHelper
import com.caldazo.boat.manager.CpuInfoManager
import com.caldazo.boat.manager.SettingManager
import com.caldazo.walkr.theme.ThemeIcon
import com.caldazo.walkr.theme.ThemeManager
import com.caldazo.walkr.theme.ThemeTextView
import com.caldazo.walkr.util.AppHelper
import com.caldazo.walkr.util.ViewUtils
import com.caldazo.walkr.view.WRecyclerView
import kotlinx.coroutines.launch
import resources.R
class CpuCoolActivity : BaseThemeActivity() {

  private enum class State {
    INIT,
    DONE
  }

  private lateinit var buttonCool: View
  private lateinit var tempView: ThemeTextView
  private lateinit var unitView: ThemeIcon
  private lateinit var recyclerView: WRecyclerView
  private lateinit var adapter: CardAdapter

  /**
   * Starts at INIT and is changed only by onCoolButtonClick and coolCpu, both to DONE, so it never
   * returns to INIT within one instance.
   */
  private var state = State.INIT

  /**
   * Attached only to the temp-image animator, so start and end fire once per cooling run even
   * though the ball animator plays alongside it.
   */
  private val animationListener: Animator.AnimatorListener = object : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
      // The scale-up plays at the start of the 7500 ms rotation, and the matching scale-down plays
      // at its end.
      animateScale(true)
      findViewById<View>(R.id.ball).isVisible = true
    }

    override fun onAnimationEnd(animation: Animator) {
      animateScale(false)
      findViewById<View>(R.id.ball).visibility = View.INVISIBLE
      findViewById<ThemeIcon>(R.id.temp_image).setImageResId(R.drawable.cool_done)
      tempView.setText(R.string.cool_done)
      unitView.isVisible = false
      val list = ArrayList<CardModel>()
      list.add(CardModel(1004))
      adapter.setData(list)
      // The button is re-enabled only here, after the whole animation, so the DONE-state press
      // that closes the screen cannot happen mid-animation.
      buttonCool.isEnabled = true
      val app = application
      NotifyHelper.updateWidgetIfNeed(app)
      val adHelper = MarvelApp.instance.adHelper
      adHelper?.showAd(this@CpuCoolActivity)
    }
  }

  private val cpuListener = object : CpuInfoManager.CpuInfoListener {
    override fun onFreqChanged(freqCurs: List<Int>) {}
    override fun onTempChanged(cpuTemp: Int) {
      // State is DONE from the moment of the click, so later readings never overwrite the
      // cool_done text set when the animation ends.
      if (state != State.DONE) {
        tempView.text = FormatUtils.formatTemperature(cpuTemp.toLong())
      }
    }
  }

  override fun getThemeId(): Int = ThemeManager.getInstance().themeId

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_cpu_cool)
    adapter = CardAdapter()
    recyclerView = findViewById(R.id.recycler_view)
    recyclerView.setLayoutManager(LinearLayoutManager(this))
    recyclerView.setAdapter(adapter)
    // The footer card's height is 38 dp converted to pixels for this screen's density.
    var m = CardModel(666006)
    m.height = ViewUtils.dpToPx(38f, this)
    m.style = 4
    adapter.setFooter(m)
    tempView = findViewById(R.id.temperature)
    // Reads the temperature once on creation; later values arrive through cpuListener while the
    // activity is resumed.
    lifecycleScope.launch {
      tempView.text = FormatUtils.formatTemperature(CpuInfoManager.getCpuTemp().toLong())
    }
    unitView = findViewById(R.id.unit)
    // The unit icon is chosen only here, so a change to the setting while the screen is open is
    // not reflected.
    unitView.setImageResId(if (SettingManager.isCelsius()) R.drawable.unit_celsius else R.drawable.unit_fahrenheit)
    buttonCool = findViewById(R.id.button_cool)
    buttonCool.setOnClickListener { view: View -> onCoolButtonClick(view) }
    loadBannerAd()
    loadApp()
  }

  override fun onPause() {
    super.onPause()
    // Paired with addListener in onResume so the manager holds no reference to this listener while
    // the activity is paused.
    CpuInfoManager.removeListener(cpuListener)
  }

  override fun onResume() {
    super.onResume()
    CpuInfoManager.addListener(cpuListener)
  }

  companion object

  private fun coolCpu() {
    // Runs on lifecycleScope, so this work is cancelled if the activity is destroyed before it
    // finishes; state is already DONE from the click before this coroutine starts.
    lifecycleScope.launch {
      val appContext = MarvelApp.instance.applicationContext
      AppHelper.killBackgroundApps(appContext)
      CpuInfoManager.setCooled(true)
      history.HistoryManager.saveCoolRecord()
      state = State.DONE
    }
  }

  private fun loadApp() {
    lifecycleScope.launch {
      val applist = AppHelper.loadApps()
      val list: MutableList<CardModel> = ArrayList()
      for (app in applist) {
        val appModel = model.AppModel()
        appModel.name = app.name
        appModel.icon = app.icon
        list.add(CardModel(1036, appModel))
      }
      // The adapter is left untouched when no apps were loaded.
      if (list.isNotEmpty()) {
        adapter.addData(list)
      }
    }
  }

  private fun onCoolButtonClick(view: View) {
    when (state) {
      State.INIT -> {
        // State and the disabled button both change synchronously, before coolCpu's coroutine or
        // the animation starts, so repeated taps cannot start a second run.
        state = State.DONE
        buttonCool.isEnabled = false
        coolCpu()
        animateRotation()
      }
      State.DONE -> onBackPressed()
    }
  }

  private fun animateRotation() {
    val ballView = findViewById<View>(R.id.ball)
    val tempImageView = findViewById<View>(R.id.temp_image)
    // The set's 7500 ms duration overrides both children, so the ball turns 20 times while the
    // image turns 10: the ball spins twice as fast under the same accelerate-decelerate curve.
    val ballAnimator = ObjectAnimator.ofFloat(ballView, "rotation", 0f, 360f * 20)
    val imageAnimator = ObjectAnimator.ofFloat(tempImageView, "rotation", 0f, 360f * 10)
    imageAnimator.addListener(animationListener)
    val set = AnimatorSet()
    set.duration = 7500
    set.interpolator = AccelerateDecelerateInterpolator()
    set.play(imageAnimator).with(ballAnimator)
    set.start()
  }

  private fun animateScale(isEntry: Boolean) {
    val scaleView = findViewById<View>(R.id.scale_view)
    // isEntry true animates scale from 1 to 1.5; false animates from 1.5 back to 1, each over 500
    // ms.
    val xAnimator = ObjectAnimator.ofFloat(scaleView, "scaleX", if (isEntry) 1f else 1.5f, if (isEntry) 1.5f else 1f)
    val yAnimator = ObjectAnimator.ofFloat(scaleView, "scaleY", if (isEntry) 1f else 1.5f, if (isEntry) 1.5f else 1f)
    val set = AnimatorSet()
    set.duration = 500
    set.interpolator = DecelerateInterpolator()
    set.play(xAnimator).with(yAnimator)
    set.start()
  }

  // Each app package has its own ad unit; other packages load no ad
  private fun loadBannerAd() {
    packageName?.let { name ->
      when (name) {
        "com.caldazo.captain" -> MarvelApp.instance.adHelper?.loadAd("CAPTAIN_AD_UNIT_ID")
        "com.caldazo.game.booster.lite" -> MarvelApp.instance.adHelper?.loadAd("GAME_BOOSTER_LITE_AD_UNIT_ID")
        "com.caldazo.hulk" -> MarvelApp.instance.adHelper?.loadAd("HULK_AD_UNIT_ID")
        "com.caldazo.stark" -> MarvelApp.instance.adHelper?.loadAd("STARK_AD_UNIT_ID")
        "com.caldazo.vision" -> MarvelApp.instance.adHelper?.loadAd("VISION_AD_UNIT_ID")
      }
    }
  }
}
