/*
 * Adapts the AsyncLoader callback interface to LargeImageLoader. doInBackground forwards its three
 * strings unchanged to loadImage, and onLoaded passes only its second string and the result to
 * notifyListener.
 */
package com.ss.android.newmedia.app;

import com.ss.android.common.load.AsyncLoader;

import java.util.Collection;

class LargeImageLoaderBridge implements AsyncLoader.LoaderProxy<String, String, String, Void, Object> {
	final LargeImageLoader loader;
	
	LargeImageLoaderBridge(LargeImageLoader loader) {
		super();
		this.loader = loader;
		
		return;
	}
	
	@Override
	public Object doInBackground(String arg0, String arg1, String arg2) {
		return this.loader.loadImage(arg0, arg1, arg2);
	}

	@Override
	public void onLoaded(String arg0, String arg1, String arg2, Collection<Void> arg3, Object arg4) {
		this.loader.notifyListener(arg1, arg4);
		
		return;
	}
	
}
