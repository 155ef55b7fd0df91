package com.ss.android.essay.base.video;

/**
 * Events from the video controller. VideoControllerView calls onEnterFullScreen and
 * onExitFullScreen, and only when a callback is set.
 */
public abstract interface ControllerCallback
{
	void onShareTo(int target);
	
	void onPlayStart();
	
	void onPlayPause();
	
	void onEnterFullScreen();
	
	void onExitFullScreen();
	
	void onReplay();
	
	void onShare();
}
