/*
 * Runnable that calls hideProgress on the given AuthActivity, for posting to a handler or view.
 */
package com.ss.android.sdk.activity;

/**
 * Hides the activity's progress indicator. It does not finish the activity.
 */
class HideProgressRunnable implements Runnable {

	final AuthActivity activity;

	HideProgressRunnable(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.hideProgress();
	}
}
