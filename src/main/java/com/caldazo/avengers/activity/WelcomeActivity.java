/*
 * Configures the inherited welcome flow with theme-derived colours and a single permission page.
 * That page holds one item requesting both external-storage read and write.
 */
package com.caldazo.avengers.activity;

import android.Manifest;

import com.caldazo.avengers.helper.ThemeHelper;
import com.caldazo.resources.R;
import com.caldazo.walkr.view.WelcomeBaseActivity;

public class WelcomeActivity extends WelcomeBaseActivity {
    @Override
    protected void initColors() {
        // The theme's primary colour becomes themeColor and its dark colour becomes accentColor.
        themeColor = ThemeHelper.getPrimaryColor(this);
        accentColor = ThemeHelper.getDarkColor(this);
    }

    @Override
    protected void initPages() {
        WelcomeBaseActivity.Page storagePage = new WelcomeBaseActivity.Page(ItemType.PERMISSION);
        storagePage.title = getString(R.string.permission_title);
        storagePage.subTitle = getString(R.string.permission_sub_title);
        storagePage.message = getString(R.string.permission_storage_tips);
        WelcomeBaseActivity.Item item = new WelcomeBaseActivity.Item(ItemType.PERMISSION, this);
        // Both storage permissions belong to one item, so they are requested together.
        item.permissions = new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        item.flags = 1000;
        item.iconRes = R.drawable.permission_folder;
        item.titleText = R.string.permission_storage_title;
        item.contentText = R.string.permission_storage_content;
        storagePage.items.add(item);
        pages.add(storagePage);
    }
}
