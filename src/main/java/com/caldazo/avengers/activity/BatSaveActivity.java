package com.caldazo.avengers.activity;

import android.os.Bundle;

import com.caldazo.avengers.fragment.BatSaveFragment;
import com.caldazo.walkr.theme.ThemeTabToolbar;

import res.IdRes;
import res.LayoutRes;
import res.StringRes;

/**
 * Shows BatSaveFragment in fragment_container beneath a toolbar holding a single tab.
 */
public class BatSaveActivity extends BaseThemeActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutRes.activity_bat_save);

    ThemeTabToolbar toolbar = findViewById(IdRes.toolbar);
    toolbar.setupTabs(null, new ThemeTabToolbar.Tab(getString(StringRes.bat_save_title)));
    getSupportFragmentManager().beginTransaction()
        .replace(IdRes.fragment_container, new BatSaveFragment())
        .commit();
  }
}
