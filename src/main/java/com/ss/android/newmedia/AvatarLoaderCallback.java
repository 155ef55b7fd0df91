/*
 * Holds only the AvatarLoader reference; both callbacks delegate to its package-private methods,
 * so decoding rules and view binding live in AvatarLoader.
 */
package com.ss.android.newmedia;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ss.android.common.load.AsyncLoader;
import com.ss.android.newmedia.data.ImageInfo;

import java.util.Collection;

/**
 * Connects AsyncLoader to AvatarLoader: decoding in doInBackground, delivery to every view
 * waiting on the key.
 */
class AvatarLoaderCallback implements AsyncLoader.LoaderProxy<String, ImageInfo, Void, ImageView, Bitmap> {

    final AvatarLoader loader;
    
    AvatarLoaderCallback(AvatarLoader loader) {
        this.loader = loader;
    }

    @Override
    public Bitmap doInBackground(String key, ImageInfo info, Void extraData) {
        // A null return means no bitmap, which onBitmapLoaded ignores.
        return loader.decodeAvatar(key, info);
    }

    @Override
    public void onLoaded(String key, ImageInfo info, Void extraData, Collection<ImageView> list,
            Bitmap avatar) {
        // list holds the views that requested this key; each one is checked against its tag before
        // it is updated.
        loader.onBitmapLoaded(key, info, list, avatar);
    }

}
