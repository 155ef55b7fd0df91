/*
 * Retry button handler: shows the loading state, then reloads the feed from the start, with the
 * result arriving through onFeedChanged.
 */
package com.ss.android.essay.base.votefragment;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
	final VoteEssayFragment fragment;

	LoginClickListener(VoteEssayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.showLoadingState();
		fragment.feedLoader.refresh();
	}
}
