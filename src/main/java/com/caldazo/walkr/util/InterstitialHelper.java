package com.caldazo.walkr.util;

import android.app.Activity;

import base.BasePresenter;
import model.CardModel;

/**
 * Stand-in for the ad services (banner, interstitial, native-ad cards), which are not rebuilt here:
 * nothing is loaded or shown, so the screens go on as they do when no ad is ready.
 */
public class InterstitialHelper {
    public void load(String adUnitId) {
    }

    public void show(Activity activity) {
    }

    public void loadAd(String adUnitId) {
    }

    public void showAd(Activity activity) {
    }

    public void initInterstitial(String adUnitId) {
    }

    public void showInterstitial(Activity activity) {
    }

    /** The native-ad card's presenter: the card stays empty. */
    public static class AdPresenter extends BasePresenter {
        @Override
        public void bind(CardModel model) {
        }
    }
}
