/*
 * Keeps the video player in step with the channel pager: on every scroll step it asks the
 * MainFragment's player to sync its position, skipping the call when there is no player.
 */
package com.ss.android.essay.base.main;

import android.support.v4.view.ViewPager;

import com.ss.android.essay.base.video.VideoPlayController;

class PageScrollListener extends ViewPager.SimpleOnPageChangeListener {
	
	final MainFragment mainFragment;
	
	PageScrollListener(MainFragment mainFragment) {
		this.mainFragment = mainFragment;
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		VideoPlayController player = mainFragment.getVideoPlayer();
		if (player != null) {
			player.syncPosition();
		}
	}
}
