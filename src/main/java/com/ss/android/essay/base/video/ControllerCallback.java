package com.ss.android.essay.base.video;

/**
 * Events from the video controller. VideoControllerView calls onControllerShow and
 * onControllerHide, and only when a callback is set.
 */
public abstract interface ControllerCallback
{
	void onSeek(int pos);
	
	void onPlayStart();
	
	void onPlayPause();
	
	void onControllerShow();
	
	void onControllerHide();
	
	void onShare();
	
	void onWeixinShare();
}
