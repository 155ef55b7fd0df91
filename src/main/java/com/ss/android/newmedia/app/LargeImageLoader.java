/*
 * Loads large images off the main thread and passes each result to a Listener as a Bitmap or a
 * GifDrawable. load queues a request on an AsyncLoader. Its worker calls loadImage through
 * LargeImageLoaderBridge. loadImage uses a file already on disk, or downloads it first, then
 * decodes it, and the bridge's onLoaded hands the result to notifyListener. The running flag, set
 * by pause and resume, controls both new requests and the delivery of finished ones.
 */
package com.ss.android.newmedia.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.util.BitmapUtils;
import com.ss.android.common.util.FileUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.ProgressCallback;
import com.ss.android.common.util.Logger;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.UrlUtils;
import com.ss.android.utility.KeyUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;

import pl.droidsonroids.gif.GifDrawable;

public class LargeImageLoader {
	final Context context;
	final ImageCache cleaner;
	final AvatarCache pathProvider;
	final Listener listener;
	final ProgressCallback<String> keyHolder;
	AsyncLoader.LoaderProxy<String, String, String, Void, Object> callback;
	AsyncLoader<String, String, String, Void, Object> loaderQueue;
	/**
	 * While false, load queues nothing and notifyListener discards results, so images that finish
	 * during a pause are never delivered.
	 */
	boolean running;
	
	public LargeImageLoader(Context context, ImageCache cleaner, AvatarCache provider, ProgressCallback<String> keyHolder, Listener listener) {
		this(context, cleaner, provider, keyHolder, listener, 16, 2);
		
		return;
	}
	
	public interface Listener {
		
		void onLoaded(String path, Object content);
		
	}
	
	public LargeImageLoader(Context context, ImageCache cleaner, AvatarCache provider, ProgressCallback<String> keyHolder, Listener listener, int corePoolSize, int maxPoolSize) {
		super();
		// Keeps the application context so a long-lived loader does not hold on to an Activity.
		this.context = context.getApplicationContext();
		this.cleaner = cleaner;
		this.pathProvider = provider;
		this.keyHolder = keyHolder;
		this.listener = listener;
		this.callback = new LargeImageLoaderBridge(this);
		this.loaderQueue = new AsyncLoader<String, String, String, Void, Object>(corePoolSize, maxPoolSize, this.callback);
		this.running = true;
		
		return;
	}
	
	void notifyListener(String path, Object content) {
		
		if(this.running) {
			if(this.listener != null) {
				this.listener.onLoaded(path, content);
			}
		}
		
		return;
	}
	
	public void release() {
		this.loaderQueue.stop();
		
		return;
	}
	
	public void pause() {
		this.running = false;
		this.loaderQueue.pause();
		// Pausing also empties the cleaner ImageCache, and resume does not refill it.
		if(this.cleaner != null) {
			this.cleaner.clear();
		}
		
		return;
	}
	
	public void resume() {
		this.running = true;
		this.loaderQueue.resume();
		
		return;
	}
	
	public void load(String path, String extra1) {
		if(this.running) {
			// A null key fails the request at once: the listener gets null content on the calling
			// thread.
			String key = KeyUtils.toCacheKey(path);
			
			if(key != null) {
				this.loaderQueue.loadData(key, path, extra1, null);
			}else {
				this.listener.onLoaded(path, null);
			}
		}
		
		return;
	}
	
	Object loadImage(String path, String extra1, String extra2) {
		try {
			String localPath = this.pathProvider.getImagePath(path);
			String altPath = this.pathProvider.getInternalImagePath(path);
			// The image is downloaded only when neither the primary nor the internal location
			// already holds a file.
			boolean local = new File(localPath).isFile() || (new File(altPath)).isFile();
			
			if(local == false) {
				local = UrlUtils.downloadImage(this.context, -1, extra1, extra2, this.pathProvider.getImageDir(path), this.pathProvider.getInternalImageDir(path), this.pathProvider.getImageName(path), this.keyHolder, extra1, this.cleaner);
			}
			
			if(local == false) {
				return null;
			}else {
				File file = new File(localPath);
				
				// localPath is switched along with the file so that the decoder reads the same
				// file that was checked.
				if(file.isFile() == false) {
					file = new File(altPath);
					localPath = altPath;
				}
				
				// Only an existing file recognised as GIF becomes a GifDrawable; anything else,
				// including no file at all, goes to loadLocal.
				if((file.isFile() == false) || (FileUtils.isGif(file) == false)) {
					return this.loadLocal(localPath);
				}else {
					return this.loadLocalGif(localPath);
				}
			}
		}catch(Throwable e) {
			Logger.d("LargeImageLoader", "loadImage exception " + e);
			
			return null;
		}
	}
	
	Bitmap loadLocal(String path) {
		try {
			Bitmap icon = BitmapUtils.loadBitmap(path, -1);
			
			if(icon != null) {
				ByteArrayOutputStream temp = new ByteArrayOutputStream();
				
				// Re-encoding as JPEG at quality 80 and decoding those bytes gives a separate
				// RGB_565 copy, two bytes per pixel instead of four. The first bitmap is recycled
				// once its bytes exist.
				icon.compress(Bitmap.CompressFormat.JPEG, 80, temp);
				icon.recycle();
				
				byte[] content = temp.toByteArray();
				
				temp.close();
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				
				options.inPurgeable = true;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				
				return BitmapFactory.decodeByteArray(content, 0, content.length, options);
			}else {
				return null;
			}
		}catch(Exception e) {
			Logger.w("LargeImageLoader", "loadLocal exception " + e);
			
			return null;
		}catch(Throwable e) {
			Logger.d("LargeImageLoader", "loadLocal oom:" + e);
			
			return null;
		}
	}
	
	GifDrawable loadLocalGif(String path) {
		try {
			return new GifDrawable(path);
		}catch(Throwable e) {
			Logger.d("LargeImageLoader", "loadLocalGif exception " + e);
			
			return null;
		}
	}
	
}
