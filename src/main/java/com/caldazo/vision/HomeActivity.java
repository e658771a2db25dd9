/*
 * Home screen activity that checks the write-external-storage permission first. Without that
 * permission it opens WelcomeActivity and closes itself; with it, it puts a HomeFragment in the
 * content area. Each onStart refreshes the clean manager and asks PromptHelper for dialogs and
 * widget updates.
 */
package com.caldazo.vision;

import android.content.Context;
import android.content.Intent;

import com.caldazo.avengers.BaseApplication;
import com.caldazo.avengers.activity.MarvelActivity;
import com.caldazo.avengers.activity.WelcomeActivity;
import com.caldazo.avengers.helper.PromptHelper;
import com.caldazo.walkr.util.ViewUtils;

public class HomeActivity extends MarvelActivity {

    @Override
    protected void initViews() {
        if (!ViewUtils.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE", this)) {
            Intent intent = new Intent(this, WelcomeActivity.class);
            // Passes this activity's class name to WelcomeActivity under the "home_activity" key.
            intent.putExtra("home_activity", this.getClass().getName());
            startActivity(intent);
            // Finishing here keeps this screen off the back stack, and the return skips attaching
            // the fragment.
            finish();
            return;
        }
        HomeFragment fragment = new HomeFragment();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from another screen, and not only on first
        // creation.
        BaseApplication.getInstance().getCleanManager().refresh();
        PromptHelper.showRateDialog(this);
        PromptHelper.showUpgradeDialog(this);
        PromptHelper.updateAllWidgets((Context) this);
    }
}
