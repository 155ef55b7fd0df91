/*
 * Treats a left swipe on the vote overlay as a skip. When settings are initialized and an essay is
 * showing, it logs the skip, closes any open report dialog, sends audit action 2 with no result
 * handler and advances. Left swipes always report as consumed, right swipes never.
 */
package com.ss.android.essay.base.votefragment;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SwipeOverlayFrameLayout;
import com.ss.android.essay.base.auditing.AuditActionTask;

final class SwipeListener implements SwipeOverlayFrameLayout.OnSwipeListener {
	final VoteEssayFragment fragment;

	SwipeListener(VoteEssayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onSwipeLeft() {
		if (fragment.appSettings.isInitialized()) {
			if (fragment.currentEssay != null && fragment.currentEssay.essay != null) {
				EventLogger.onEvent(fragment.getActivity(), "review_essay_vertical", "flip_forward_skip", fragment.currentEssay.essay.remoteId, 0);
			}
			if (fragment.reportDialog != null && fragment.reportDialog.isShowing()) {
				fragment.reportDialog.dismiss();
			}
			if (fragment.currentEssay != null && fragment.currentEssay.essay != null) {
				fragment.action = 2;
				new AuditActionTask(fragment.getActivity(), null, fragment.currentEssay.essay.remoteId, fragment.action).start();
				fragment.showNextEssay();
			}
		}
		return true;
	}

	@Override
	public boolean onSwipeRight() {
		return false;
	}
}
