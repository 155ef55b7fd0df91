/*
 * Adapts the untyped AsyncLoader.LoaderProxy callbacks to ImageLoader. doInBackground casts the
 * key, info and force flag and runs loadImage, and onLoaded casts the result and passes it, with
 * the waiting views, to deliverResult.
 */
package com.ss.android.newmedia.app;

import android.widget.ImageView;

import com.ss.android.common.load.AsyncLoader;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.Collection;

class LoaderAdapter
  implements AsyncLoader.LoaderProxy
{
  final ImageLoader owner;

  LoaderAdapter(ImageLoader paramImageLoader)
  {
    this.owner = paramImageLoader;
  }

  public ImageLoader.LoadResult loadInBackground(String paramString, ImageInfo paramImageInfo, Boolean paramBoolean)
  {
    // Unboxing needs a non-null flag; bindImage and displayImage always queue Boolean.valueOf.
    return this.owner.loadImage(paramString, paramImageInfo, paramBoolean.booleanValue());
  }

  public void deliverLoaded(String paramString, ImageInfo paramImageInfo, Boolean paramBoolean, Collection<ImageView> paramCollection, ImageLoader.LoadResult paramLoadResult)
  {
    this.owner.deliverResult(paramString, paramImageInfo, paramCollection, paramLoadResult);
  }

  @Override
  public Object doInBackground(Object paramKey, Object paramInfo, Object paramForce)
  {
    return loadInBackground((String)paramKey, (ImageInfo)paramInfo, (Boolean)paramForce);
  }

  @Override
  public void onLoaded(Object paramKey, Object paramInfo, Object paramForce, Collection paramCollection, Object paramResult)
  {
    deliverLoaded((String)paramKey, (ImageInfo)paramInfo, (Boolean)paramForce, paramCollection, (ImageLoader.LoadResult)paramResult);
  }
}
