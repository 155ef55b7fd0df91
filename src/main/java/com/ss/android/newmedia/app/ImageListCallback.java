/*
 * Receives a loaded list of ImageInfo together with an int value.
 */
package com.ss.android.newmedia.app;

import com.ss.android.newmedia.data.ImageInfo;

import java.util.List;

public abstract interface ImageListCallback
{
  public abstract void onImagesLoaded(List<ImageInfo> paramList, int paramInt);
}
