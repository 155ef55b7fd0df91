/*
 * Shows a feed item's single image, still or GIF, and controls GIF playback. bind sizes the view
 * to the large image's aspect ratio and loads a still cover through a ListImageLoader. For GIFs,
 * playback is started by taps, onShow or shouldShowOriginal through loadImage, and stopped by a
 * tap on a playing GIF, onHide or onUnbind. The animationStarted flag, also set by
 * AnimatableImageListener when the final image arrives, decides whether the next tap starts or
 * stops playback. Taps on still images post an image-gallery request on the EventBus.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ControllerBuilder;
import com.ss.android.essay.base.download.DraweeHelper;
import com.ss.android.essay.base.download.ListImageLoader;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.popup.ImageGalleryAction;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.ImageUrlItem;

import java.util.List;

import de.greenrobot.event.EventBus;

public class SingleImageHolder extends BaseViewHolder implements EssayListAdapter.VisibilityAware {

    private final View rootView;
    private final Context context;
    private final SimpleDraweeView imageView;
    private final View longPicView;
    private final ImageView coverImage;
    private final int largeWidth;
    private final ColorFilter colorFilter;
    private final String eventTag;
    private Essay essay;

    /**
     * True while a GIF animation is running; read and written here and by the controller listener.
     */
    boolean animationStarted = false;

    public SingleImageHolder(Context context, View rootView, View longPicView,
            ImageView coverImage, SimpleDraweeView imageView, String eventTag, int largeWidth,
            ColorFilter colorFilter) {
        super(rootView);

        if (rootView == null) {
            throw new IllegalArgumentException("rootview is null!");
        }
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        if (largeWidth <= 0) {
            throw new IllegalArgumentException("largeWidth <= 0");
        }
        this.rootView = rootView;
        this.context = context;
        this.largeWidth = largeWidth;
        this.eventTag = eventTag;
        this.colorFilter = colorFilter;
        this.longPicView = longPicView;
        this.coverImage = coverImage;
        this.imageView = imageView;
        // In night mode the image is tinted with the given color filter.
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
        	this.imageView.setColorFilter(this.colorFilter);
        }
    }

    /**
     * Uses the first entry of the extracted URL list; returns null when there is no info or the
     * list is empty.
     */
    private Uri getImageUri(ImageInfo imageInfo) {
        if (imageInfo != null) {
            List<ImageUrlItem> list = ImageInfo.extractImageUrlList("", imageInfo.mUrlList);
            if (list != null && !list.isEmpty()) {
                return Uri.parse(list.get(0).url);
            }
        }
        return null;
    }
    
    /**
     * Returns the large image only when it is flagged as a GIF, otherwise null.
     */
    private ImageInfo getGifInfo(Essay item) {
    	return (item.largeImage != null && item.largeImage.mIsGif) ? item.largeImage : null;
    }

    /**
     * Does nothing without GIF info or while an animation already runs. An existing animatable on
     * the controller is restarted directly; otherwise a new controller loads the GIF and the
     * listener starts it when it is ready. The cover image is hidden in both cases.
     */
    private void loadImage(ImageInfo imageInfo, ImageInfo gifInfo) {
        if (gifInfo != null && !animationStarted) {
            Animatable animatable = imageView.getController().getAnimatable();
            if (animatable == null) {
                ControllerBuilder builder = ControllerBuilder.create().setControllerListener(
                        new AnimatableImageListener(this));
                // Only while the GIF is not cached is the static image shown as its low-resolution
                // image.
                if (!isImageCached(gifInfo)) {
                    builder.setLowResImageRequest(ImageRequest.fromUri(getImageUri(imageInfo)));
                }
                DraweeHelper.load(imageView, gifInfo, null, builder);
            } else {
                animatable.start();
                animationStarted = true;
            }
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * Acts as a toggle: one call starts the GIF, the next stops it.
     */
    private void showImage(ImageInfo imageInfo, ImageInfo gifInfo) {
        if (!animationStarted) {
            loadImage(imageInfo, gifInfo);
        } else {
            stopAnimation();
        }
    }

    /**
     * Checks the cache for the first extracted URL only; no info or no URLs count as not cached.
     */
    private boolean isImageCached(ImageInfo image) {
        if (image != null) {
            List<ImageUrlItem> list = ImageInfo.extractImageUrlList("", image.mUrlList);
            if (list != null && !list.isEmpty()) {
                return ListImageLoader.isCached(Uri.parse(list.get(0).url));
            }
        }
        return false;
    }

    /**
     * GIF essays toggle playback in place; other essays open the gallery with the large image,
     * falling back to the middle image.
     */
    final void onItemClick(FeedItem feedItem) {
    	if (null == feedItem) {
    		return;
    	}
    	Essay essay = feedItem.essay;
        if (!StringUtils.isEmpty(this.eventTag)) {
            EventLogger.onEvent(context, this.eventTag, "click_image", essay.remoteId, 0L);
        }
        if (longPicView.getVisibility() == View.VISIBLE) {
            EventLogger.onEvent(context, "feed", "click_Longpic");
        }
        if (null != essay) {
            if (essay.isGif) {
                showImage(essay.middleImage, getGifInfo(essay));
            } else {
                final EventBus bus = EventBus.getDefault();
                ImageInfo info = (essay.largeImage != null) ? essay.largeImage : essay.middleImage;
                bus.post(new ImageGalleryAction(essay, info, isShowLongPic(feedItem)));
            }
        }
    }

    /**
     * The cover returns only if the controller has an animatable, but the flag is reset either
     * way, so the next tap or onShow loads again.
     */
    private void stopAnimation() {
        Animatable animatable = imageView.getController().getAnimatable();
        if (null != animatable) {
            animatable.stop();
            coverImage.setVisibility(View.VISIBLE);
        }
        animationStarted = false;
    }

    /**
     * Hook that lets subclasses supply the loader for still images; the base returns a plain
     * ListImageLoader.
     */
    protected ListImageLoader createImageLoader(Context context, SimpleDraweeView imageView,
            View longPicView) {
        return new ListImageLoader(context, imageView);
    }

    @Override
    public void onUnbind() {
        stopAnimation();
    }

    public void bind(FeedItem feedItem) {
        // The root starts hidden and is shown only for essays that have images.
        rootView.setVisibility(View.GONE);
        if (null == feedItem || null == feedItem.essay) {
            return;
        }
        final Essay essay = feedItem.essay;

        this.essay = essay;
        if (essay.hasImages()) {
            rootView.setVisibility(View.VISIBLE);
            longPicView.setVisibility(View.GONE);
            SingleImageClickListener clickListener = new SingleImageClickListener(this, feedItem);
            // Each bind resets the playback flag, so a recycled holder starts from a stopped
            // state.
            animationStarted = false;
            
            // Height keeps the large image's aspect ratio at the fixed width: a 600x800 image at
            // width 720 gives 1.0*800*720/600 = 960.
            int width = largeWidth;
            int height = (int) (1.0 * essay.largeImage.mHeight * largeWidth
                    / essay.largeImage.mWidth);
            // GIFs first load the middle image as a cover; playback starts at once only when
            // shouldShowOriginal allows it, otherwise the cover overlay is shown.
            if (essay.isGif) {
            	// load cover for gif
            	new ListImageLoader(
            	        context, this.imageView).bind(essay.middleImage, true, essay.middleImage, width, height, clickListener);
            	ImageInfo info = getGifInfo(essay);
            	if (shouldShowOriginal(context)) {
            		showImage(essay.middleImage, info);
            	} else if (info != null) {
            		coverImage.setVisibility(View.VISIBLE);
            	}
            } else {
                createImageLoader(context, imageView, longPicView)
                        .bind(essay.middleImage, false, essay.largeImage, width, height,
                                clickListener);
                coverImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Base holders never autoplay GIFs on bind; subclasses can return true.
     */
    protected boolean shouldShowOriginal(Context context) {
        return false;
    }

	/**
	 * On becoming visible a GIF starts playing through loadImage, while a still image only hides
	 * the cover overlay.
	 */
	@Override
	public void onShow() {
		if (null != essay) {
			if (essay.isGif) {
				ImageInfo info = getGifInfo(essay);
				loadImage(essay.middleImage, info);
			} else {
				coverImage.setVisibility(View.GONE);
			}
		}
	}

    /**
     * True only for shareable essays whose view type is not 7; passed to the gallery request.
     */
    protected boolean isShowLongPic(FeedItem item) {
    	return item.viewType != 7 && item.essay.canShare;
    }

	@Override
	public void onHide() {
		stopAnimation();
	}
}
