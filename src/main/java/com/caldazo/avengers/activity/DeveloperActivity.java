/*
 * Swipe-enabled screen from a layout id; its action button opens the developer's store page
 * through MarketUtils.
 */
package com.caldazo.avengers.activity;

import android.view.View;

import com.caldazo.walkr.util.MarketUtils;

import res.R;
public class DeveloperActivity extends BaseSwipeActivity {
  @Override
  protected boolean enableSwipe() {
    return true;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_developer;
  }

  private View.OnClickListener contactClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          MarketUtils.openDeveloperPage(view.getContext());
        }
      };

  @Override
  protected void initView() {
    // The listener field is initialized at construction, so it is set before any lifecycle
    // callback can reach initView.
    contentView.findViewById(R.id.action_button).setOnClickListener(contactClickListener);
  }
}
