package com.ss.android.sdk.activity;

import com.ss.android.sdk.app.SpipeDataManager;
import com.ss.android.sdk.auth.WeixinAuthManager;

/**
 * Handle weixin authorization callback.
 */
class WeixinAuthCallback implements WeixinAuthManager.AuthCallback {
	/**
	 * Activity that receives the result. Each callback checks first that it is not destroyed.
	 */
	final WXEntryActivity owner;

	/**
	 * Callback handle constructor
	 * @param owner activity.
	 */
	WeixinAuthCallback(WXEntryActivity owner) {
		this.owner = owner;
	}

	/**
	 * Handle weixin authorization fail.
	 */
	@Override
	public void onAuthFailed(int errCode, String message) {
		// Results that arrive after the activity is destroyed are dropped.
		if (owner.isDestroyed()) {
			return;
		}
		owner.finish();
	}

	/**
	 * Handle authorization success.
	 * @param code code to authorize account.
	 */
	@Override
	public void onWeixinAuthSuccess(String code) {
		if (owner.isDestroyed()) {
			return;
		}
		// The code is passed to publishShare under the "weixin" key. The activity is not finished
		// on this path.
		SpipeDataManager.getInstance().publishShare(owner, "weixin", code);
	}

}
