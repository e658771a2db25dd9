/*
 * Swipe-enabled screen whose action button opens this app's own store page through MarketUtils.
 */
package com.caldazo.avengers.activity;

import android.view.View;

import com.caldazo.walkr.util.MarketUtils;

import res.R;
public class RatingActivity extends BaseSwipeActivity {
  @Override
  protected boolean enableSwipe() {
    return true;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_rating;
  }

  private View.OnClickListener rateClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MarketUtils.openAppPage(view.getContext(), view.getContext().getPackageName());
          // Closes the screen right after opening the store page, so returning to the app does not
          // land on it again.
          finish();
        }
      };

  @Override
  protected void initView() {
    contentView.findViewById(R.id.action_button).setOnClickListener(rateClickListener);
  }
}
