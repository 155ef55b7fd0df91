/*
 * Contract for a host that exposes its playback model and an interactivity flag.
 */
package com.ss.android.essay.base.video;

public abstract interface PlayerHost
{
	VideoPlayController getVideoModel();
	
	boolean isInteractive();
}
