package com.ss.android.essay.base.download;

import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.newmedia.app.LoadImagePolicy;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.ImageUrlItem;

import java.util.List;

/**
 * The image loader that enhanced from {@link SimpleDraweeView}. Used to load small size
 * image in list view.
 */
public class ListImageLoader {

    public static final PointF ZERO_POINT = new PointF(0f, 0f);
    protected final Context   context;
    protected final SimpleDraweeView imageView;

    /**
     * Construct with context and target image view that <b>NOT</b> null.
     */
    public ListImageLoader(Context context, SimpleDraweeView draweeView) {
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (draweeView == null) {
            throw new IllegalArgumentException("image view is null!");
        }

        this.context = context;
        imageView = draweeView;
    }

    /**
     * Shows a fixed 240x120 dp placeholder with a night-mode variant. It clears the image so
     * nothing from an earlier bind stays visible.
     */
    private void showReloadPlaceholder() {
        ViewGroup.LayoutParams pm = imageView.getLayoutParams();
        int w = (int) ViewUtils.dip2Px(context, 240f);
        int h = (int) ViewUtils.dip2Px(context, 120f);
        if (pm == null) {
            pm = new ViewGroup.LayoutParams(w, h);
        } else {
            pm.width = w;
            pm.height = h;
        }
        imageView.setLayoutParams(pm);

        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        boolean night = AppData.initAdSdkIfNeeded().isNightMode();
        hierarchy.setPlaceholderImage(night ? R.drawable.list_image_reload_placeholder_night
                : R.drawable.list_image_reload_placeholder);
        imageView.setHierarchy(hierarchy);

        imageView.setImageURI(null);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Test whether the image of given {@link Uri} is in the disk cache.
     *
     * @return <code>true</code> when the image is cached.
     */
    public static boolean isCached(Uri uri) {
        // A null uri counts as not cached, so callers can pass the result of firstImageUri
        // directly.
        if (uri == null) return false;
        // The key comes from a request built from the uri alone, so only entries stored for this
        // exact uri are found.
        final ImageRequest request = ImageRequest.fromUri(uri);
        final CacheKey key = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request);
        return com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainDiskStorageCache().hasKey(key);
    }

    /**
     * Extract first image url from {@link ImageInfo}. Returns null when there is none.
     */
    private Uri firstImageUri(ImageInfo image) {
        if (image != null) {
            // Only the first extracted url is used. A null or empty list gives null.
            final List<ImageUrlItem> urlList = ImageInfo.extractImageUrlList("", image.mUrlList);
            if (urlList != null && !urlList.isEmpty()) {
                return Uri.parse(urlList.get(0).url);
            }
        }

        return null;
    }

    /**
     * Update image layout according to given size.
     *
     * @param image      the image info.
     * @param forceLoad  the flag that indicate user is force load image.
     * @param width      the given target image width.
     * @param height     the given target image height.
     * @param adaptImage the image info that selected after network adaptation.
     * @return the {@link ViewGroup.LayoutParams} that used for load.
     */
    protected ViewGroup.LayoutParams updateLayoutParams(ImageInfo image, boolean forceLoad, int width,
                                                        int height, ImageInfo adaptImage) {
        ViewGroup.LayoutParams pm = imageView.getLayoutParams();

        // Forced loads, and adapted images that differ from the original, get the full target
        // size.
        if (forceLoad || adaptImage != image) {
            if (pm == null) {
                pm = new ViewGroup.LayoutParams(width, height);
            } else {
                pm.width = width;
                pm.height = height;
            }
        } else {
            // without force load, only show the image at 2/3 width.
            width = (int) (width * 2.0 / 3.0);
            // In this branch adaptImage is the original image. Height keeps its aspect ratio using
            // integer math: a target width of 1080 becomes 720, and a 1000x500 image then gives
            // 720x360.
            height = width * adaptImage.mHeight / adaptImage.mWidth;
            if (pm == null) {
                pm = new ViewGroup.LayoutParams(width, height);
            } else {
                pm.width = width;
                pm.height = height;
            }
        }

        imageView.setLayoutParams(pm);
        return pm;
    }

    /**
     * Load the image with the given {@link ImageInfo}. Most of time, this can be invoked
     * after {@link #updateLayoutParams(ImageInfo, boolean, int, int, ImageInfo)}.
     *
     * @param image the image info.
     */
    protected void loadImage(ImageInfo image) {
        // Passing the view's current controller lets the builder work from it instead of starting
        // bare.
        final ControllerBuilder builder = ControllerBuilder.create()
                .setAutoPlay(true).setOldController(imageView.getController());
        DraweeHelper.load(imageView, image, null, builder);
    }

    /**
     * Callback when size resolved.
     *
     * @param image      the image info.
     * @param width      the width of target image view.
     * @param height     the height of target image view.
     */
    protected void onSizeResolved(ImageInfo image, int width, int height) {}

    /**
     * Bind resource with given {@link ImageInfo}.
     *
     * @param image             the original image info.
     * @param forceLoad         the flag that indicate user is force load image.
     * @param adaptImage        the adapted image info.
     * @param targetWidth       the width of target image view.
     * @param targetHeight      the height of target image view.
     * @param selectedListener  the click listener that attached to image view.
     */
    public void bind(ImageInfo image, boolean forceLoad, ImageInfo adaptImage,
                     int targetWidth, int targetHeight, View.OnClickListener selectedListener) {
        // The view stays hidden unless the placeholder path or the full-load path below makes it
        // visible.
        ImageInfo target = image;
        imageView.setVisibility(View.GONE);

        Uri uri = firstImageUri(adaptImage);
        // The cache check uses the adapted image. A cached or forced image skips the network and
        // preference rules entirely.
        final boolean cached = isCached(uri);

        if (forceLoad || cached) {
            target = adaptImage;
        } else {
            LoadImagePolicy policy = LoadImagePolicy.ALWAYS;
            final int pref = AppData.initAdSdkIfNeeded().getLoadImagePref();
            final NetworkUtils.NetworkType network = NetworkUtils.getNetworkType(context);

            // Wi-Fi, no network, 4G or pref 1 select the adapted image. Otherwise the original is
            // kept, and pref 0 switches to the NEVER policy.
            if (network == NetworkUtils.NetworkType.WIFI || network == NetworkUtils.NetworkType.NONE ||
                    network == NetworkUtils.NetworkType.MOBILE_4G || pref == 1) {
                target = adaptImage;
            } else {
                if (pref == 0) {
                    policy = LoadImagePolicy.NEVER;
                }
            }

            // From here uri belongs to the chosen image, so the null check below applies to it.
            uri = firstImageUri(target);
            boolean loadCached = isCached(uri);

            // With NEVER and nothing cached, a tap-to-reload placeholder is shown. The tap repeats
            // this bind with forceLoad set.
            if (policy == LoadImagePolicy.NEVER && !loadCached) {
                showReloadPlaceholder();
                imageView.setOnClickListener(new ReloadClickListener(
                        this, image, adaptImage, targetWidth, targetHeight, selectedListener));
                return;
            }
        }

        // A target width of zero or less, or an image without urls, leaves the view hidden.
        if (targetWidth > 0 && uri != null) {
            ViewGroup.LayoutParams pm = updateLayoutParams(image, forceLoad,
                    targetWidth, targetHeight, target);
            // Subclass hook, called after layout params are set and before loading, so it can
            // still resize the view.
            onSizeResolved(target, pm.width, pm.height);

            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            hierarchy.setActualImageFocusPoint(ZERO_POINT);
            boolean night = AppData.initAdSdkIfNeeded().isNightMode();
            hierarchy.setPlaceholderImage(night ? R.drawable.image_holder_listpage_night : R.drawable.image_holder_listpage);
            imageView.setHierarchy(hierarchy);

            imageView.setVisibility(View.VISIBLE);
            loadImage(target);

            // With a null listener, any click listener set earlier stays attached.
            if (selectedListener != null) {
                imageView.setOnClickListener(selectedListener);
            }
        }
    }
}
