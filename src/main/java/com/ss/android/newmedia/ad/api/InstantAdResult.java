/*
 * Gives parsed instant ads their own type while keeping all ImageAd fields and parsing.
 */
package com.ss.android.newmedia.ad.api;

import com.ss.android.newmedia.ad.AdManager.ImageAd;

public class InstantAdResult extends ImageAd {
	
	public InstantAdResult() {
	}
}
