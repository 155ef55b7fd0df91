/*
 * Keeps the profile header in step with a child list's scrolling. On each scroll callback it
 * reports whether the tab layout has reached the title bar, then aligns the profile info view or
 * resets it.
 */
package com.ss.android.essay.base.profile.ui;

import android.view.View;
import android.widget.AbsListView;

class ProfileScrollListener implements AbsListView.OnScrollListener {

	final AbsProfileFragment outerProfile;

	ProfileScrollListener(AbsProfileFragment profile) {
		outerProfile = profile;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Fills the shared location buffer, where index 1 is the tab layout's y in window
		// coordinates.
		outerProfile.tabLayout.getLocationInWindow(outerProfile.location);

		// For example, with titleBarHeight 72, a tab y of 60 reports stuck and a y of 100 does
		// not.
		outerProfile.onHeaderStuckChanged(outerProfile.location[1] <= outerProfile.titleBarHeight);
		View firstView = view.getChildAt(firstVisibleItem);
		if (firstView != null) {
			// Past the first item the header goes back to its reset position. On item 0 it follows
			// that child view.
			if (firstVisibleItem > 0) {
				outerProfile.profileInfoView.resetPosition();
			} else {
				outerProfile.profileInfoView.alignToView(firstView);
			}
		}
	}

}
