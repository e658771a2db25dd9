/*
 * Applies the locale from AppConfig right after the base context is attached, so every swipe
 * activity extending this class shares that locale.
 */
package com.caldazo.avengers.activity;

import android.content.Context;

import com.caldazo.walkr.base.SwipeActivity;
import com.caldazo.walkr.util.LocaleUtils;

import config.AppConfig;

public abstract class BaseSwipeActivity extends SwipeActivity {
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    LocaleUtils.applyLocale(this, AppConfig.getInstance().getLocale());
  }
}
