/*
 * RAM home-screen widget. Adding the first instance stores true under "KEY_WIDGET_RAM" and
 * removing the last stores false. Each update rebuilds the view from widget_view_ram and hands it
 * to PromptHelper with the provider class.
 */
package com.caldazo.avengers.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.helper.PromptHelper;
import com.caldazo.avengers.helper.WidgetViews;
import com.caldazo.resource.R;
public class WidgetRam extends AppWidgetProvider {

  @Override
  public void onDisabled(Context context) {
    BaseApplication.getInstance().getPreferenceStore().putBoolean("KEY_WIDGET_RAM", false);
  }
  
  @Override
  public void onEnabled(Context context) {
    BaseApplication.getInstance().getPreferenceStore().putBoolean("KEY_WIDGET_RAM", true);
  }
  
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] ids) {
    // The given ids are not used; the provider class identifies the target.
    PromptHelper.updateWidget(context, WidgetViews.buildRamWidget(context, R.layout.widget_view_ram), WidgetRam.class);
  }
  
}
