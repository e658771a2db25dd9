/*
 * Supplies the settings screen with a SettingsAdapter and a card list chosen by package name, and
 * applies the AppConfig locale once the base context is attached. For non-premium users, four
 * listed packages get a 16 dp header and a native ad card with their own ad unit. Every
 * non-premium user gets the upgrade card. Cards 1100 to 1102 follow, and the list ends with a
 * privacy card whose URL also depends on the package.
 */
package com.caldazo.avengers.activity;

import android.content.Context;

import com.caldazo.avengers.helper.StartupPrompt;
import com.caldazo.walkr.base.BaseSettingActivity;
import com.caldazo.walkr.util.DisplayUtils;
import com.caldazo.walkr.util.LocaleUtils;
import com.caldazo.walkr.view.WRecyclerView;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import model.CardModel;
import res.R;
import settings.SettingsAdapter;

public class SettingActivity extends BaseSettingActivity {

  @Override
  protected WRecyclerView.Adapter createAdapter() {
    return new SettingsAdapter();
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(newBase);
    LocaleUtils.applyLocale(this, AppConfig.getInstance().getLocale());
  }

  @Override
  protected List<CardModel> getCardList() {
    List<CardModel> dataList = new ArrayList<>();

    String pkg = getPackageName();

    if (!StartupPrompt.isPremium(this)) {
      String adsId = null;

      // Packages not listed leave adsId null. Example: com.caldazo.marvel gets no header or ad
      // card but still the upgrade card.
      switch (pkg) {
          case "com.caldazo.captain":
              adsId = "YOUR_CAPTAIN_AD_UNIT_ID";
              break;
          case "com.caldazo.hulk":
              adsId = "YOUR_HULK_AD_UNIT_ID";
              break;
          case "com.caldazo.stark":
              adsId = "YOUR_STARK_AD_UNIT_ID";
              break;
          case "com.caldazo.vision":
              adsId = "YOUR_VISION_AD_UNIT_ID";
              break;
      }
      if (adsId != null) {
        // The header goes straight to the adapter rather than into dataList, and it is added only
        // when an ad card follows.
        adapter.addHeader(new CardModel(666006, DisplayUtils.dpToPx(16.0F, this), null, 4));
        dataList.add(new CardModel(2000, adsId, R.layout.card_native_ad));
      }
      dataList.add(new CardModel(666004, UpgradeActivity.class));
    }
    dataList.add(new CardModel(1100));
    dataList.add(new CardModel(1101));
    dataList.add(new CardModel(1102));

    // A package matching none of these branches keeps a null URL, and the privacy card is still
    // added with it.
    String gdprUrl = null;
    if (pkg.equals("com.caldazo.marvel")) {
      gdprUrl = "https://privacy.example/privacy-policy-system-monitor";
    } else if (pkg.equals("com.caldazo.hawkeye") || pkg.equals("com.caldazo.vision")) {
      gdprUrl = "https://privacy.example/privacy-policy-powerful-cleaner";
    } else if (pkg.equals("com.caldazo.thor") || pkg.equals("com.caldazo.hulk")) {
      gdprUrl = "https://privacy.example/privacy-policy-battery-manager";
    } else if (pkg.equals("com.caldazo.stark")) {
      gdprUrl = "https://privacy.example/privacy-policy-cpu-monitor";
    } else if (pkg.equals("com.caldazo.captain")) {
      gdprUrl = "https://privacy.example/privacy-policy-ram-booster";
    }

    dataList.add(new CardModel(666002, gdprUrl));

    return dataList;
  }
}
