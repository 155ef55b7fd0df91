/*
 * Extends the shared image loader so that, after the base binding, each ImageView's tag holds the
 * image key, or null when there is no info. Views without a key get their background set to level
 * 1. Notification image views whose bitmap is not yet cached are cleared.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.android.common.util.ImageCache;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.app.ImageLoader;
import com.ss.android.newmedia.data.ImageInfo;

public class TaggedImageLoader extends ImageLoader {

    public TaggedImageLoader(Context context, ImageCache imageCache, int fastBlurWidth,
            int fastBlurHeight, int blurThreshold, AvatarCache avatarCache,
            int largestImageThreshold, int targetWidthInLandscape) {
        super(context, imageCache, fastBlurWidth, fastBlurHeight, blurThreshold, avatarCache, largestImageThreshold, targetWidthInLandscape);
    }
    
    @Override
    public void bindImage(ImageView imageView, ImageInfo info, boolean needShowLoading) {
        super.bindImage(imageView, info, needShowLoading);
        final String key = info != null ? info.mKey : null;
        imageView.setTag(key);
        Drawable bg = imageView.getBackground();
        // With no key, the background drawable is switched to level 1 and the method returns
        // without touching the image.
        if (key == null) {
            if (bg != null) {
                bg.setLevel(1);
            }
            return;
        }
        // When the key's bitmap is not in the cache and the view is a NotifyImageView, the image
        // is cleared so the previously shown picture does not stay visible while loading.
        if (getCachedBitmap(key) == null && imageView instanceof MessageShowHandler.NotifyImageView) {
            imageView.setImageBitmap(null);
        }
    }

}
