/*
 * Adapts AsyncLoader's untyped callbacks to the chooser's ImageLoader. The background step casts
 * its arguments and decodes a bitmap through the loader. The completion step casts them and hands
 * the bitmap to the image views waiting for that path. The arguments must have the types cast
 * here, or a ClassCastException follows.
 */
package com.ss.android.essay.lib.media.chooser;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.Collection;

class ThumbnailLoaderCallback implements com.ss.android.common.load.AsyncLoader.LoaderProxy {
    final ImageLoader delegate;

    ThumbnailLoaderCallback(ImageLoader delegate) {
        this.delegate = delegate;
    }

    @Override
    public Object doInBackground(Object model, Object diskKey, Object isVideo) {
        return this.decodeBitmap((String) model, (String) diskKey, (Boolean) isVideo);
    }

    @Override
    public void onLoaded(
            Object model,
            Object diskKey,
            Object isVideo,
            Collection modelListeners,
            Object bitmap) {
        this.notifyLoaded(
                (String) model, (String) diskKey, (Boolean) isVideo, modelListeners, (Bitmap) bitmap);
    }

    public Bitmap decodeBitmap(String model, String diskKey, Boolean isVideo) {
      return delegate.decodeBitmap(model, diskKey, isVideo);
    }

    public void notifyLoaded(String model, String diskKey, Boolean isVideo, Collection<ImageView> modelListeners, Bitmap bitmap) {
        // The video flag is dropped here; only the path, the key, the waiting views and the bitmap
        // are passed on.
        delegate.notifyLoaded(model, diskKey, modelListeners, bitmap);
    }
}
