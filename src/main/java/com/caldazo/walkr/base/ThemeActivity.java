package com.caldazo.walkr.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.caldazo.avengers.helper.ThemeHelper;

/**
 * The androidx base of the walkr screens, shown in the stored theme.
 */
public abstract class ThemeActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
    }
}
