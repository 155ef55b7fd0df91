/*
 * Contract for objects that supply the current PlayerHost on demand.
 */
package com.ss.android.essay.base.video;

public abstract interface PlayerHostProvider
{
	PlayerHost getPlayerHost();
}
