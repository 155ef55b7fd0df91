/*
 * Attached to the guide popup's content view, so tapping the popup closes it. The fragment's popup
 * reference is left set until onPause.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

class PopupDismissListener implements View.OnClickListener {
	final BaseFeedFragment2 fragment;

	PopupDismissListener(BaseFeedFragment2 fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (this.fragment.shareCommentPopup.isShowing())
			this.fragment.shareCommentPopup.dismiss();
	}
}
