/*
 * Wraps a native reader over a frame file, held through a handle where 0 means closed. open does
 * nothing while a handle is held, so another file needs close first. Each readFrame returns -1
 * while closed and otherwise passes the native result through, using model 0 unless one is given.
 */
package com.ss.android.essay.media.io;

import android.graphics.Bitmap;

public class YuvReader 
{
	public static final int CROP_FRAME = 1;
	private long mHandle;
	private native long _open(String path, int width, int height, int pix_fmt, int model);
	private native int _readFrame(long handle, int frameIndex, Bitmap bmp, int model);
	private native int _readFrame(long handle, int frameIndex, int stride, int[] rgba, int x, int y, int model);
	private native void _close(long handle);
	
	/**
	 * Zeroing the handle makes a repeated close do nothing and lets open take effect again.
	 */
	public void close(){
		if(mHandle!=0){
			_close(mHandle);
			mHandle = 0;
		}
	}
	
	public boolean isOpen(){
		return mHandle!=0;
	}
	
	public void open(String local, int width, int height, int pix_fmt){
		open(local, width, height, pix_fmt, 0);
	}
	
	public void open(String local, int width, int height, int pix_fmt, int model){
		if(mHandle==0)
			mHandle = _open(local, width, height, pix_fmt, model);
	}
	
	public int  readFrame(int frameIndex, int stride, int[] rgba, int x, int y){
		return mHandle!=0?_readFrame(mHandle, frameIndex, stride, rgba, x, y, 0):-1;
	}
	
	public int  readFrame(int frameIndex, int stride, int[] rgba, int x, int y, int model){
		return mHandle!=0?_readFrame(mHandle, frameIndex, stride, rgba, x, y, model):-1;
	}
	
	public int  readFrame(int frameIndex, Bitmap bmp){
		return mHandle!=0?_readFrame(mHandle, frameIndex, bmp, 0):-1;
	}
	
	public int  readFrame(int frameIndex, Bitmap bmp, int model){
		return mHandle!=0?_readFrame(mHandle, frameIndex, bmp, model):-1;
	}
}
