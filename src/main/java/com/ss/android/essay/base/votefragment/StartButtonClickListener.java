/*
 * Hides the first-run guide and turns its flag off, then, when hasLoadedItems is set, shows the
 * slide hint only if the AppData flag says it was never shown.
 */
package com.ss.android.essay.base.votefragment;

import android.view.View;

import com.ss.android.essay.base.app.AppData;

final class StartButtonClickListener implements View.OnClickListener {
	final VoteEssayFragment fragment;

	StartButtonClickListener(VoteEssayFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.guideView.setVisibility(View.GONE);
		// 关闭引导
		fragment.appSettings.setUgcVoteEssayNew(false);
		if (fragment.hasLoadedItems) {
			AppData appData = AppData.initAdSdkIfNeeded();
			if (!appData.isUgcVoteSlideGuide()) {
				fragment.showSlideHint();
				appData.setUgcVoteSlideGuide(true);
			}
		}
	}
}
