/*
 * Builds the settings card list for this screen. Non-premium users first get a native ad card and
 * an upgrade card. Cards 1100 and 1104 follow, then a privacy policy card with its URL.
 */
package com.caldazo.avengers.activity;

import com.caldazo.avengers.helper.StartupPrompt;

import java.util.ArrayList;
import java.util.List;

import model.CardModel;
import res.R;
public class GameSettingActivity extends SettingActivity {
  @Override
  protected List<CardModel> getCardList() {
    List<CardModel> dataList = new ArrayList<>();
    // Premium users skip both the ad card and the upgrade card.
    if (!StartupPrompt.isPremium(this)) {
      dataList.add(new CardModel(2000, "YOUR_GAME_SETTING_AD_UNIT_ID", R.layout.card_native_ad));
      dataList.add(new CardModel(666004, UpgradeActivity.class));
    }
    dataList.add(new CardModel(1100));
    dataList.add(new CardModel(1104));
    dataList.add(new CardModel(666002, "https://privacy.example/privacy-policy-game-booster"));
    return dataList;
  }
}
