package com.ss.android.essay.base.app;

import android.app.Activity;

import com.ss.android.essay.base.feed.ui.BaseFeedFragment2;
import com.ss.android.newmedia.BaseExitHandler;

public class FeedLifecycleHandler extends BaseExitHandler {

	public FeedLifecycleHandler(Activity activity) {
		super(activity);		
	}

	@Override
	protected void exitApp() {
		super.exitApp();
		
		// A full exit clears the pending-state flag that onAppExit sets.
		AppData.initAdSdkIfNeeded().setPendingState(false);
	}
	
	@Override
	protected void onAppExit() {
		super.onAppExit();

		AppData appData = AppData.initAdSdkIfNeeded();
		// When services stop, the state is marked pending, the foreground flag is cleared and the
		// feed session count resets to 0.
		appData.setPendingState(true);
		appData.foregroundFlag = false;
		BaseFeedFragment2.tipCount = 0;
	}

	/**
	 * Leaving the main screen without the double back press still stops the services, once.
	 */
	public void destroy() {
		if (!exited) {
			onAppExit();
		}
	}

}
