/*
 * Inflates the screen, gives the toolbar a single tab titled from a string resource, and places a
 * new BatSaveFragment in the fragment container.
 */
package com.caldazo.avengers.activity;

import android.os.Bundle;

import com.caldazo.avengers.fragment.BatSaveFragment;
import com.caldazo.walkr.theme.ThemeTabToolbar;

import res.R;
public class BatSaveActivity extends BaseThemeActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_bat_save);

    ThemeTabToolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setupTabs(null, new ThemeTabToolbar.Tab(getString(R.string.bat_save_title)));
    // Because onCreate runs again on recreation, replace swaps any restored fragment in the
    // container for a fresh instance.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_container, new BatSaveFragment())
        .commit();
  }
}
