/*
 * Runs 600 ms after a network refresh and shows the share-comment guide if neither one-time flag
 * has been set in the meantime. The guide is recorded as shown only when the fragment is visible
 * and the popup actually appeared.
 */
package com.ss.android.essay.base.feed.ui;

class DelayedLoadRunnable implements Runnable {
	final BaseFeedFragment2 fragment;

	DelayedLoadRunnable(BaseFeedFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if ((!this.fragment.appManager.isShareHotCommentGuideShow())
				&& (!this.fragment.appManager.isFirstDislikeShow())) {
			if (this.fragment.isVisibleToUser()
					&& this.fragment.showCommentGuideIfNeeded()) {
				this.fragment.appManager.setShareHotCommentGuideShow(true);
			}
		}
	}
}
