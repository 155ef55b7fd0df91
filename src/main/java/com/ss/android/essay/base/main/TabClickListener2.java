/*
 * Handles clicks on MainTabFragment's two tab views by reading the view's string tag, logging an
 * entry event and switching to that tab.
 */
package com.ss.android.essay.base.main;

import android.view.View;

import com.ss.android.common.event.EventLogger;

class TabClickListener2 implements View.OnClickListener {
	
	final MainTabFragment mainTabFragment;
	
	TabClickListener2(MainTabFragment mainTabFragment) {
		this.mainTabFragment = mainTabFragment;
	}
	
	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		// Clicking the tab already shown does nothing: no event is logged and no fragment
		// transaction is made.
		if (!tag.equals(mainTabFragment.currentTag)) {
			if ("hot".equals(tag)) {
				EventLogger.onEvent(mainTabFragment.getActivity(), "selection", "enter");
			} else if ("dongtai".equals(tag)) {
				EventLogger.onEvent(mainTabFragment.getActivity(), "moment_topbar", "enter");
			}
			mainTabFragment.switchTab(tag);
		}
	}
}
