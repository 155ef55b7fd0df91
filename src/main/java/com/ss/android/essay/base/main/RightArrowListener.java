/*
 * Click handler for MainFragment's right-arrow view that scrolls the category tab strip fully to
 * its right end.
 */
package com.ss.android.essay.base.main;

import android.view.View;

class RightArrowListener implements View.OnClickListener {
	
	final MainFragment mainFragment;
	
	RightArrowListener(MainFragment host) {
		this.mainFragment = host;
	}
	
	@Override
	public void onClick(View v) {
        mainFragment.tabStrip.fullScroll(View.FOCUS_RIGHT);
    }
}
