/*
 * Loads an app open ad and tries to show it each time the app process returns to the foreground.
 * The constructor registers the instance for activity callbacks, which track the activity to show
 * on, and for process lifecycle events, where ON_START calls showAdIfAvailable. A show needs the
 * optional gate to allow it, no ad already on screen, an ad loaded under four hours ago, and a
 * free slot in a persisted cap of one per minute and 30 per day. When nothing can be shown, a load
 * is started instead. Dismissing or failing to show drops the ad and requests the next one.
 */
package com.caldazo.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import appopen.AppOpenAd;

import mobileads.AdError;
import mobileads.AdRequest;
import mobileads.FullScreenContentCallback;
import mobileads.LoadAdError;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Loads and shows App Open Ads.
 */
public class AppOpenManager
      implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
  /**
   * One minute, 60,000 ms: the least gap between two recorded shows.
   */
  private static final int REQUEST_INTERVAL = (int) TimeUnit.MINUTES.toMillis(1);
  /**
   * Static, so all instances share it. It is set when an ad reaches the screen and cleared on
   * dismissal, and it blocks a second show while one is up.
   */
  private static boolean isShowing = false;

  /**
   * Optional hook checked before each load and each show; when it returns false, both are skipped.
   */
  public interface LoadGate {
    boolean isAllowed();
  }

  private final Application application;
  private final String adUnitId;

  private Activity currentActivity;
  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;
  /**
   * Wall-clock time of the last successful load, used by the four-hour freshness check.
   */
  private long loadTime = 0;
  /**
   * A null gate blocks nothing.
   */
  private LoadGate gate = null;

  public AppOpenManager(Application myApplication, String adUnitId) {
    this.adUnitId = adUnitId;

    this.application = myApplication;
    this.application.registerActivityLifecycleCallbacks(this);
    // Observing the process lifecycle makes onStart run when the app comes to the foreground.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  /** Allows a show at most once a minute and 30 times a day, and records it. */
  private boolean checkAndRecordRequest() {
    SharedPreferences sharedPreferences = application.getSharedPreferences("com_caldazo_ads", Context.MODE_PRIVATE);
    long lastRequestTime = sharedPreferences.getLong("key_open_ad_last_request_time", 0);
    long dayRequestTime = sharedPreferences.getLong("key_open_ad_day_request_time", 0);
    int dayRequestCount = sharedPreferences.getInt("key_open_ad_day_request_count", 0);

    long nowTime = System.currentTimeMillis();
    // The day window opens at the first recorded show after the previous window expired. Example:
    // a show at t0 opens the window with count 1, a try at t0+30s fails the interval check, and a
    // try at t0+2min raises the count to 2. After 30 shows, tries fail until t0+24h.
    if(nowTime - dayRequestTime < TimeUnit.DAYS.toMillis(1)) {
      if (dayRequestCount >= 30) {
        return false;
      }

      if(nowTime - lastRequestTime < REQUEST_INTERVAL) {
        return false;
      }

      // The writes happen only after both checks pass, so a rejected call leaves the stored state
      // unchanged.
      sharedPreferences.edit().putLong("key_open_ad_last_request_time", nowTime).apply();

      sharedPreferences.edit().putInt("key_open_ad_day_request_count", dayRequestCount + 1).apply();
    } else {
      // More than a day has passed since the window opened, so a new window starts now with count
      // 1, without the one-minute check.
      sharedPreferences.edit().putLong("key_open_ad_last_request_time", nowTime).apply();
      sharedPreferences.edit().putLong("key_open_ad_day_request_time", nowTime).apply();
      sharedPreferences.edit().putInt("key_open_ad_day_request_count", 1).apply();
    }
    return true;
  }

  private boolean isGateBlocked() {
    if (gate == null) {
      return false;
    }
    return !gate.isAllowed();
  }

  /** Request an ad. */
  private void loadAd() {
    if (isGateBlocked()) {
      return;
    }

    // A fresh ad is kept rather than replaced. An ad older than four hours falls through and is
    // requested again.
    if (isAdAvailable()) {
      return;
    }

    // Create a loadCallback.
    loadCallback =
        new AppOpenAd.AppOpenAdLoadCallback() {
          @Override
          public void onAdLoaded(AppOpenAd ad) {
            // Called when an app open ad has loaded.
            AppOpenManager.this.appOpenAd = ad;
            // Stamps the load so isAdAvailable can expire the ad after four hours.
            AppOpenManager.this.loadTime = (new Date()).getTime();
          }

          @Override
          public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Called when an app open ad has failed to load.
          }
        };
    AdRequest request = new AdRequest.Builder().build();
    AppOpenAd.load(
        application,
        adUnitId,
        request,
        1,
        loadCallback);
  }

  /** Check if ad was loaded less than four hours ago. */
  private boolean wasLoadTimeLessThanNHoursAgo() {
    // Example: an ad loaded 5 hours ago gives 18,000,000 ms, which is not under 14,400,000, so it
    // counts as unavailable.
    long dateDifference = (new Date()).getTime() - this.loadTime;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * 4));
  }

  /** Check if ad exists and can be shown. */
  private boolean isAdAvailable() {
    return appOpenAd != null && wasLoadTimeLessThanNHoursAgo();
  }

  /** Shows the ad if one isn't already showing. */
  private void showAdIfAvailable() {
    if (isGateBlocked()) {
      return;
    }

    if (!isShowing && isAdAvailable()) {
      // The show is recorded before show is called, so a show that later fails still uses one of
      // the day's 30.
      if (!checkAndRecordRequest()) {
        return;
      }

      FullScreenContentCallback fullScreenContentCallback =
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              // Set the reference to null so isAdAvailable() returns false.
              AppOpenManager.this.appOpenAd = null;
              isShowing = false;
              loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
              // The failed ad is dropped and a fresh one requested, as after a dismissal.
              AppOpenManager.this.appOpenAd = null;
              loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
              isShowing = true;
            }
          };
      appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
      // Shows on the activity last recorded by the started or resumed callbacks below.
      appOpenAd.show(currentActivity);

    } else {
      // Covers both "already showing" and "no fresh ad". loadAd returns early if a fresh ad is
      // already held.
      loadAd();
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    showAdIfAvailable();
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

  @Override
  public void onActivityStarted(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityResumed(Activity activity) {
    currentActivity = activity;
  }

  @Override
  public void onActivityStopped(Activity activity) {}

  @Override
  public void onActivityPaused(Activity activity) {}

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

  @Override
  public void onActivityDestroyed(Activity activity) {
    // The reference is dropped when any activity is destroyed, so a later start or resume must set
    // it again before a show.
    currentActivity = null;
  }
}
