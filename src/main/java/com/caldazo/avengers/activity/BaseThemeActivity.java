/*
 * Applies the locale from AppConfig right after the base context is attached, so every themed
 * activity extending this class shares that locale.
 */
package com.caldazo.avengers.activity;

import android.content.Context;

import com.caldazo.walkr.base.ThemeActivity;
import com.caldazo.walkr.util.LocaleUtils;

import config.AppConfig;

public abstract class BaseThemeActivity extends ThemeActivity {
  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    LocaleUtils.applyLocale(this, AppConfig.getInstance().getLocale());
  }
}
