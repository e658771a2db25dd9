package com.caldazo.avengers.activity;

import android.support.v4.app.Fragment;

/**
 * Shows the fragment whose class name comes in the "fragment_name" extra, in the stored theme.
 */
public class ThemeActivity extends MarvelActivity {
    @Override
    protected void initViews() {
        Fragment fragment = Fragment.instantiate(this, getIntent().getStringExtra("fragment_name"));
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
