/*
 * Lets a component report, through one boolean check, whether it is ready.
 */
package com.ss.android.essay.media;

public interface ReadyCheck {
	boolean isReady();
}
