/*
 * Runs a launch animation for another installed app, then offers a button that starts it. The
 * first time the window gains focus, the target app's icon flies from the screen point passed in
 * the intent into place at double size while the background fades in. Moving dots and a
 * four-second progress phase follow. The icon then settles onto a target view, the launch button
 * appears and an interstitial is shown. onPause cancels an unfinished first phase so it replays on
 * the next focus.
 */
package com.caldazo.avengers.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.caldazo.avengers.MarvelApp;
import com.caldazo.avengers.view.MovingDotView;
import com.caldazo.walkr.util.InterstitialHelper;

import res.R;
public class GameBoostActivity extends BaseThemeActivity {

  /**
   * Guards startIconAnimation; only onPause resets it, and only when the first phase was still
   * running.
   */
  private boolean started = false;
  private AnimatorSet iconAnimator = new AnimatorSet();
  private AnimatorSet launchAnimator = new AnimatorSet();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_game_boost);
    loadInterstitialAd();
  }

  /**
   * Read from the intent in startIconAnimation and used by launchPackage.
   */
  private String packageName;
  @Override
  protected void onPause() {
    super.onPause();

    // Listeners are removed first because cancel() also fires onAnimationEnd, which would
    // otherwise start the progress phase after the pause. A cancelled animation runs again from a
    // new set when the window regains focus.
    iconAnimator.removeAllListeners();
    // If the set had already finished, started stays true and the animation is not repeated; only
    // the listeners are dropped.
    if (iconAnimator.isRunning()) {iconAnimator.cancel(); iconAnimator = new AnimatorSet(); started = false;}

  }

  /**
   * Back presses are ignored until the progress phase ends.
   */
  private boolean animationDone = false;

  @Override
  public void onBackPressed() {
    if (animationDone) {
      super.onBackPressed();
    }
  }

  /**
   * Any exception from starting the target app is swallowed and finish is skipped, leaving this
   * screen open.
   */
  private void launchPackage() {
    try {
      startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
      finish();
    } catch (Exception ignored) {
    }
  }

  private AnimatorListenerAdapter animationListener = new AnimatorListenerAdapter() {
    @Override
    public void onAnimationEnd(Animator animation) {
      MovingDotView movingDotView = findViewById(R.id.moving_dots);
      movingDotView.setVisibility(View.VISIBLE);
      movingDotView.start();

      ValueAnimator progressAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
      // Progress phase of 4000 ms, run while the moving dots animate.
      progressAnimator.setDuration(4000);
      progressAnimator.setInterpolator(new DecelerateInterpolator());
      progressAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          animationDone = true;

          movingDotView.stop();
          movingDotView.setVisibility(View.INVISIBLE);
          View button = findViewById(R.id.launch_button);
          button.setVisibility(View.VISIBLE);
          button.setOnClickListener(v -> launchAfterClick(v));

          ImageView imageView = findViewById(R.id.app_icon);
          ImageView routeView = findViewById(R.id.icon_target);
          int[] imageViewLoc = new int[2];
          int[] routeViewLoc = new int[2];
          imageView.getLocationInWindow(imageViewLoc);
          routeView.getLocationInWindow(routeViewLoc);
          // Slides the icon vertically by the gap between the two window positions. Example: icon
          // top at y=400 and target at y=1000 gives a 600 px move down.
          ObjectAnimator vaTrans = ObjectAnimator.ofFloat(imageView, "translationY", 0, routeViewLoc[1] - imageViewLoc[1]);
          vaTrans.setInterpolator(new AccelerateDecelerateInterpolator());
          vaTrans.setDuration(400);
          // Scales from 2.0 back to 1.0, undoing the doubling of the first phase.
          ObjectAnimator vaX = ObjectAnimator.ofFloat(imageView, "scaleX", 2.0f, 1.0f);
          vaX.setInterpolator(new AccelerateDecelerateInterpolator());
          vaX.setDuration(400);
          ObjectAnimator vaY = ObjectAnimator.ofFloat(imageView, "scaleY", 2.0f, 1.0f);
          vaY.setInterpolator(new AccelerateDecelerateInterpolator());
          vaY.setDuration(400);

          launchAnimator.playTogether(vaTrans, vaX, vaY);
          launchAnimator.start();

          // The interstitial is shown as soon as the launch button appears.
          showInterstitialAd();
        }

        private void launchAfterClick(View v) {
          launchPackage();
        }
      });
      progressAnimator.start();
    }
  };

  private void startIconAnimation() {
    // Window focus can be gained many times, and this guard runs the animation once unless onPause
    // cancelled it.
    if (started) { return; }
    started = true;

    ImageView imageView = findViewById(R.id.app_icon);
    // The intent must carry extras. Missing icon_x_pos or icon_y_pos read as 0.
    final Bundle extra = getIntent().getExtras();
    int[] location = new int[2];
    imageView.getLocationInWindow(location);
    int xPos = extra.getInt("icon_x_pos");
    int yPos = extra.getInt("icon_y_pos");
    // Converts the passed screen point into a starting translation. Example: x=120 with the icon
    // laid out at x=500 gives startX=-380, so the icon begins at 120 and slides to its layout
    // place.
    int startX = xPos - location[0];
    int startY = yPos - location[1];

    packageName = extra.getString("package_name");

    PackageManager pm = getPackageManager();
    try {
      ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      imageView.setImageDrawable(applicationInfo.loadIcon(pm));
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(findViewById(R.id.background), "alpha", 0.0f, 1.0f);
    alphaAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    alphaAnimator.setDuration(600);
    ObjectAnimator xAnimator = ObjectAnimator.ofFloat(imageView, "translationX", startX, 0);
    xAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    xAnimator.setDuration(600);
    ObjectAnimator yAnimator = ObjectAnimator.ofFloat(imageView, "translationY", startY, 0);
    yAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
    yAnimator.setDuration(600);
    // Doubles the icon's size during the flight; the final phase brings it back to 1.0.
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1.0f, 2.0f);
    scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
    scaleX.setDuration(600);
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1.0f, 2.0f);
    scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
    scaleY.setDuration(600);

    iconAnimator.playTogether(alphaAnimator, xAnimator, yAnimator, scaleX, scaleY);
    iconAnimator.addListener(animationListener);
    iconAnimator.start();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Focus can be gained many times; startIconAnimation's guard keeps this to one run.
    if (hasFocus) {
      startIconAnimation();
    }
  }

  private void loadInterstitialAd() {
    // Only the lite package uses interstitials, and a null helper skips the load.
    if (getPackageName().equalsIgnoreCase("com.caldazo.game.booster.lite")) {
      InterstitialHelper helper = MarvelApp.instance.getInterstitialHelper();
      if (helper != null) {
        helper.load("YOUR_GAME_BOOST_INTERSTITIAL_AD_UNIT_ID");
      }
    }
  }

  private void showInterstitialAd() {
    // Same package and null-helper checks as loading, so other packages never show an
    // interstitial.
    if (getPackageName().equalsIgnoreCase("com.caldazo.game.booster.lite")) {
      InterstitialHelper helper = MarvelApp.instance.getInterstitialHelper();
      if (helper != null) {
        helper.show(this);
      }
    }
  }
}
