/*
 * Adapter callback that moves the vote fragment on to the next essay each time a vote finishes.
 */
package com.ss.android.essay.base.votefragment;

import com.ss.android.essay.base.vote.ui.VoteEssayAdapter;

final class FragmentActionListener implements VoteEssayAdapter.VoteCallback {
	final VoteEssayFragment fragment;

	FragmentActionListener(VoteEssayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onVoteFinished() {
		fragment.showNextEssay();
	}
}
