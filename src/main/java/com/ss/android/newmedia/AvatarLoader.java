/*
 * Binds remote images to ImageViews through a 32-entry memory cache and a disk store. On a cache
 * miss, loadImage shows a placeholder and queues the URL in an AsyncLoader. The loader's callback
 * calls decodeAvatar, which reads or downloads the file, decodes it to avatarSize and applies the
 * transformer. onBitmapLoaded then caches the bitmap and applies it to each waiting view whose tag
 * still equals the URL. The tag marks a pending load, so a view that was rebound or cancelled
 * ignores a late result.
 */
package com.ss.android.newmedia;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.android.common.load.MemoryCache;
import com.ss.android.common.load.AsyncLoader;
import com.ss.android.common.util.BitmapUtils;
import com.ss.android.common.util.ImageCache;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.data.ImageInfo;

import java.io.File;
import java.util.Collection;

public class AvatarLoader {

    private final int defaultResId;

    private final int avatarSize;

    private final ImageCache requestTracker;

    private final AvatarCache fileResolver;

    private final boolean useBackground;

    /**
     * Applied to each newly decoded bitmap before it enters the memory cache; null leaves bitmaps
     * unchanged.
     */
    private final BitmapTransformer transformer;

    /**
     * Background of the most recent view passed to loadImage, used by showPlaceholder as its last
     * fallback; one field serves all views.
     */
    private Drawable savedBackground;

    protected MemoryCache<String, Bitmap> memoryCache;

    protected AsyncLoader.LoaderProxy<String, ImageInfo, Void, ImageView, Bitmap> loaderCallback;

    protected AsyncLoader<String, ImageInfo, Void, ImageView, Bitmap> loader;

    /**
     * Cleared by destroy; onBitmapLoaded drops results while it is false.
     */
    boolean enabled;

    /**
     * Volatile because decodeAvatar may read it on a loader thread while setDownloadEnabled writes
     * it; when false, only files already on disk are shown.
     */
    volatile boolean downloadEnabled;

    boolean running;

    private Drawable placeholderDrawable;

    public static interface BitmapTransformer {

        public Bitmap transform(Bitmap origin);
    }

    /**
     * Rounds bitmaps by radius: roundCorners selects AvatarCache.roundCorners, otherwise
     * AvatarCache.roundBitmap is used; a radius of zero or less returns the input unchanged.
     */
    public static class ConfigurableBitmapTransformer implements BitmapTransformer {

        private final int radius;

        private final boolean roundCorners;

        public ConfigurableBitmapTransformer(int radius, boolean roundCorners) {
            this.radius = radius;
            this.roundCorners = roundCorners;
        }

        @Override
        public Bitmap transform(Bitmap origin) {
            if (radius > 0) {
                if (roundCorners) {
                    origin = AvatarCache.roundCorners(origin, radius);
                } else {
                    origin = AvatarCache.roundBitmap(origin, radius);
                }
            }
            return origin;
        }
    }

    /**
     * Same as the next constructor with roundCorners false.
     */
    public AvatarLoader(final int placeholderId, ImageCache requestTracker, AvatarCache
            fileResolver, int avatarSize, boolean useBackground, final int radius) {
        this(placeholderId, requestTracker, fileResolver, avatarSize, useBackground, radius, false);
    }

    public AvatarLoader(final int placeholderId, ImageCache requestTracker, AvatarCache
            fileResolver, int avatarSize, boolean useBackground,
            final int radius, final boolean roundCorners) {
        this(placeholderId, requestTracker, fileResolver, avatarSize, useBackground, new ConfigurableBitmapTransformer(
                radius, roundCorners));
    }

    public AvatarLoader(final int placeholderId, ImageCache requestTracker, AvatarCache
            fileResolver, int avatarSize, boolean useBackground, BitmapTransformer transformer) {
        defaultResId = placeholderId;
        this.avatarSize = avatarSize;
        this.requestTracker = requestTracker;
        this.fileResolver = fileResolver;
        this.useBackground = useBackground;
        this.transformer = transformer;
        memoryCache = new MemoryCache<String, Bitmap>(32);
        loaderCallback = new AvatarLoaderCallback(this);
        loader = new AsyncLoader<String, ImageInfo, Void, ImageView, Bitmap>(16, 2,
                loaderCallback);
        downloadEnabled = true;
        enabled = true;
        running = true;
    }

    /**
     * The tag is set to the URL first. A memory-cache hit clears it at once, while a miss leaves
     * it set so onBitmapLoaded can recognise the view. A null info or key shows only the
     * placeholder. forceNoCache ignores a cached bitmap but still queues a load, whose result
     * replaces the cache entry.
     */
    private void loadImage(ImageView view, ImageInfo info, boolean forceNoCache) {
        if (view == null) {
            return;
        }
        final String imageUri;
        if (info != null) {
            imageUri = info.mKey;
        } else {
            imageUri = null;
        }
        // Captured before any placeholder is set, so showPlaceholder can restore the view's own
        // background.
        savedBackground = view.getBackground();
        view.setTag(imageUri);
        if (imageUri == null) {
            showPlaceholder(view);
        } else {
            Bitmap bitmap = memoryCache.get(imageUri);
            if (bitmap != null && !forceNoCache) {
                if (useBackground) {
                    ViewUtils.setBackground(view, new BitmapDrawable(view.getResources(),
                            bitmap));
                } else {
                    view.setImageBitmap(bitmap);
                    view.setBackgroundDrawable(null);
                }
                view.setTag(null);
            } else {
                showPlaceholder(view);
                loader.loadData(imageUri, info, (Void) null, view);
            }
        }
    }

    /**
     * True while the view waits for a load, meaning its tag is a non-empty String set by
     * loadImage.
     */
    public static boolean hasImageTag(ImageView imageView) {
        if (imageView == null) {
            return false;
        }
        final Object tag = imageView.getTag();
        return tag instanceof String && !StringUtils.isEmpty((String) tag);
    }

    /**
     * Looks for the file at the image path or the internal path, and downloads it into the image
     * dir when neither exists and downloads are on. It then decodes the file within avatarSize by
     * avatarSize and transforms it. Returns null when the file is absent, the download fails, or
     * anything is thrown.
     */
    Bitmap decodeAvatar(String url, ImageInfo info) {
        String path, pathGif;
        try {
            path = fileResolver.getImagePath(url);
            pathGif = fileResolver.getInternalImagePath(url);
            boolean fileExists = (new File(path)).isFile() || (new File(pathGif)).isFile();
            if (!fileExists && downloadEnabled) {
                String dir = fileResolver.getImageDir(url);
                String filename = fileResolver.getImageName(url);
                String tempPath = fileResolver.getInternalImageDir(url);
                // The paths come from the key url, but the download uses info.mUri and
                // info.mUrlList.
                fileExists = UrlUtils.downloadImage(null, 500 * 1024, info.mUri, info.mUrlList, dir, tempPath, filename, null, requestTracker);
            }
            if (!fileExists) {
                return null;
            }
            final File file = new File(path);
            // The regular path is preferred; the internal path is read only when no file exists at
            // the regular one.
            Bitmap avatar = BitmapUtils.decodeBitmap(!file.isFile() ? pathGif : path, avatarSize, avatarSize);
            if (avatar != null && transformer != null) {
                avatar = transformer.transform(avatar);
            }
            return avatar;
        } catch (Exception e) {
            Logger.d("AvatarLoader", "loadAvatar exception " + e);
        } catch (Throwable t) {

        }
        return null;
    }

    public void resume() {
        enabled = true;
        running = true;
        this.loader.resume();
    }

    /**
     * Falls back in order: the resource id when positive, then placeholderDrawable, then the saved
     * background; with none of these the view is left as it is.
     */
    void showPlaceholder(ImageView view) {
        if (defaultResId > 0) {
            if (useBackground) {
                view.setBackgroundResource(defaultResId);
            } else {
                view.setImageResource(defaultResId);
            }
        } else if (placeholderDrawable != null) {
            if (useBackground) {
                ViewUtils.setBackground(view, placeholderDrawable);
            } else {
                view.setImageDrawable(placeholderDrawable);
            }
        } else if (savedBackground != null) {
            view.setBackgroundDrawable(savedBackground);
        }
    }

    public void displayInfo(ImageView imageView, ImageInfo info) {
        loadImage(imageView, info, false);
    }

    public void displayUrl(ImageView imageView, String imageUrl) {
        displayUrl(imageView, imageUrl, false);
    }

    /**
     * Wraps the URL in a new ImageInfo and goes through loadImage, like displayInfo.
     */
    public void displayUrl(ImageView imageView, String imageUrl, boolean forceNoCache) {
        final ImageInfo info = new ImageInfo(imageUrl, null);
        loadImage(imageView, info, forceNoCache);
    }

    /**
     * Returns early after destroy, or when the key, view list or bitmap is missing, so a failed
     * decode leaves the placeholder. Views whose tag no longer equals the key are skipped; matched
     * views have their tag cleared.
     */
    void onBitmapLoaded(String key, ImageInfo info, Collection<ImageView> list, Bitmap avatar) {
        if (!enabled || key == null || list == null || avatar == null) {
            return;
        }
        if (avatar != null) {
            memoryCache.put(key, avatar);
        }
        for (ImageView imageView : list) {
            if (key.equals(imageView.getTag())) {
                if (useBackground) {
                    imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), avatar));
                } else {
                    imageView.setImageBitmap(avatar);
                    if (avatar != null) {
                        imageView.setBackgroundDrawable(null);
                    }
                }
                imageView.setTag(null);
            }
        }
    }

    public void setDownloadEnabled(final boolean enabled) {
        downloadEnabled = enabled;
    }

    /**
     * Pauses the loader and trims the memory cache to 8 entries.
     */
    public void pause() {
        running = false;
        loader.pause();
        memoryCache.trimToSize(8);
    }

    /**
     * Cancels this view's pending request, clears its tag so a late result is ignored, and empties
     * its image or background.
     */
    public void cancelDisplay(ImageView imageView) {
        if (imageView != null) {
            if (hasImageTag(imageView)) {
                String key = (String) imageView.getTag();
                loader.cancel(key, imageView);
            }
            imageView.setTag(null);
            if (useBackground) {
                ViewUtils.setBackground(imageView, null);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }

    /**
     * After destroy, onBitmapLoaded ignores results until resume sets enabled again; the shared
     * requestTracker is cleared as well.
     */
    public void destroy() {
        enabled = false;
        loader.stop();
        if (requestTracker != null)
            requestTracker.clear();
    }

}
