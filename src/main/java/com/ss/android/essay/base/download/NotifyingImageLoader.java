/*
 * ImageLoader subclass that fans its progress and video-frame callbacks out to a set of registered
 * ImageLoadListener objects, and reports GIF and video as supported. The shorter constructor
 * passes true for the last superclass argument, which the longer constructor names hasProgress.
 */
package com.ss.android.essay.base.download;

import android.content.Context;
import android.widget.ImageView;

import com.ss.android.common.util.ImageCache;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.app.ImageLoader;

import java.util.HashSet;
import java.util.Set;

public class NotifyingImageLoader extends ImageLoader {
	
	/**
	 * Being a HashSet, it keeps one entry when the same listener is added twice, and callbacks
	 * reach listeners in no fixed order.
	 */
	private Set<ImageLoadListener> listeners = new HashSet<ImageLoadListener>();

	public NotifyingImageLoader(Context context, ImageCache imageCache,
			int lowResHeight, int hiResWidth, int hiResHeight,
			AvatarCache avatarCache, int frequency_x, int frequency_y,
			int jpegQuality) {
		super(context, imageCache, lowResHeight, hiResWidth, hiResHeight,
				avatarCache, frequency_x, frequency_y, jpegQuality, true);	
	}

	public NotifyingImageLoader(Context context, ImageCache imageCache,
			int lowResHeight, int hiResWidth, int hiResHeight,
			AvatarCache avatarCache, int frequency_x, int frequency_y,
			int jpegQuality, boolean hasProgress) {
		super(context, imageCache, lowResHeight, hiResWidth, hiResHeight,
				avatarCache, frequency_x, frequency_y, jpegQuality, hasProgress);	
	}

	@Override
	protected void onLoadProgress(ImageView view, String key, int progress) {
		// Each progress update is forwarded as onImageLoaded with the same view, key and progress.
		for (ImageLoadListener listener : listeners) {
			listener.onImageLoaded(view, key, progress);
		}
	}
	
	public interface ImageLoadListener {
		void onImageLoaded(ImageView view, String key, int progress);
		void onImageRequested(String key, ImageView view, String url);
	}

	public void addListener(ImageLoadListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onVideoFrameLoaded(String key, ImageView imageView,
			String url) {
		// Video frame loads are reported through onImageRequested, with the key, view and url
		// passed in the interface's order.
		for (ImageLoadListener listener : listeners) {
			listener.onImageRequested(key, imageView, url);
		}	}

	@Override
	protected boolean isGifSupported() {
		return true;
	}

	@Override
	protected boolean isVideoSupported() {
		return true;
	}
	
	public void removeListener(ImageLoadListener listener) {
		listeners.remove(listener);
	}
}
