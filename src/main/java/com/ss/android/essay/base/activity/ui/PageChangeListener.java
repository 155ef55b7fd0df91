/*
 * Relays ViewPager events to ActivityTabFragment. Each scroll step syncs the video player's
 * position if the activity has a player, and a selected page goes to selectPage.
 */
package com.ss.android.essay.base.activity.ui;

import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.newmedia.app.BasePageChangeListener;

class PageChangeListener extends BasePageChangeListener {
    PageChangeListener(ActivityTabFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        VideoPlayController player = this.tabFragment.getVideoPlayer();
        if(player != null) {
            player.syncPosition();
        }

    }

    @Override
    public void onPageSelected(int position) {
        this.tabFragment.selectPage(position);
    }

    final ActivityTabFragment tabFragment;
}
