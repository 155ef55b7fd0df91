/*
 * Publish button handler; the fragment chooses between the login screen and the publish screen.
 */
package com.ss.android.essay.base.votefragment;

import android.view.View;

final class PublishClickListener implements View.OnClickListener {
	final VoteEssayFragment fragment;

	PublishClickListener(VoteEssayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.publishEssay();
	}
}
