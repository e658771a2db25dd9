/*
 * Shows the settings layout, with SettingsPresenter bound to it once when the view is created. The
 * upgrade entry is shown or hidden only at that moment, from the flag that showExtraOptions sets.
 */
package com.caldazo.avengers.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.avengers.presenter.SettingsPresenter;
import com.caldazo.res.R;
import com.caldazo.walkr.binding.ViewBinder;
import com.caldazo.walkr.util.ViewUtils;

/**
 * The settings screen: its layout bound with SettingsPresenter. The upgrade entry shows only
 * with the extra options.
 */
public class SettingFragment extends Fragment {
    private boolean extraOptions = false;

    /**
     * Has an effect only if called before onViewCreated, the one place the flag is read. The flag
     * is a plain field, so it is false again on a fragment the system recreates.
     */
    public void showExtraOptions() {
        extraOptions = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return ViewUtils.inflate(container, R.layout.fragment_setting);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain setting_upgrade, or this call throws.
        view.findViewById(R.id.setting_upgrade).setVisibility(extraOptions ? View.VISIBLE : View.GONE);
        new ViewBinder(view).bind(new SettingsPresenter()).refreshWith(null);
    }
}
