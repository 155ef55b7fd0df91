/*
 * Two callback types with the same signature, each receiving an InstantAdResult and a canceled
 * flag.
 */
package com.ss.android.newmedia.ad.api;

public interface InstantAdCallbacks {
	
	public interface ResultCallback {
		void onResult(boolean canceled, InstantAdResult result);		
	}
	
	public interface ResultListener {
		void onResult(boolean canceled, InstantAdResult result);
	}
	
}
