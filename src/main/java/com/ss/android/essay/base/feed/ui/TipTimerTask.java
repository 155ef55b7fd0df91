package com.ss.android.essay.base.feed.ui;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;

/**
 * Tip check loop: once the view is invalid it returns without reposting, which ends the loop.
 */
class TipTimerTask implements Runnable
{
  final BaseFeedFragment2 fragment;

  TipTimerTask(BaseFeedFragment2 paramBaseFeedFragment2)
  {
    this.fragment = paramBaseFeedFragment2;
  }

  @Override
  public void run()
  {
    if (!this.fragment.isViewValid())
    {
      if (Logger.debug())
        Logger.d("EssayBaseFragment", "mTipTimerTask view invalid category id is " + this.fragment.categoryId + " level is " + this.fragment.categoryLevel);
      return;
    }
    if (!StringUtils.isEmpty(this.fragment.feedState.tips))
      this.fragment.showSavedTipsAndRecord();
    else
      this.fragment.startBadgeThread(1);
    // reschedule the next tip check
    this.fragment.weakHandler.removeCallbacks(this.fragment.tipTimerTask);
    // Drops any queued tipTimerTask before posting it again, so repeated runs do not stack copies.
    this.fragment.weakHandler.postDelayed(this.fragment.tipTimerTask, this.fragment.appManager.getFeedTipRefreshInterval());
  }
}
