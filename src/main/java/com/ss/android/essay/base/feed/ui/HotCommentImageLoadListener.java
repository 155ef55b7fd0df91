package com.ss.android.essay.base.feed.ui;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;

import com.facebook.imagepipeline.request.ImageRequest;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;

/**
 * Listener for feedback of whether the photo downloaded or not.
 */
class HotCommentImageLoadListener extends com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo> {
    /**
     * request and uri name the image whose cache entry onFailure evicts.
     */
    final ShareHotCommentActivity activity;
    final ImageRequest request;
    final Uri uri;

    HotCommentImageLoadListener(ShareHotCommentActivity activity, ImageRequest request, Uri uri) {
        super();
        this.activity = activity;
        this.request = request;
        this.uri = uri;
    }

    /**
     * Callback when downloading photo successfully.
     *
     * On this callback, the listener will remove "loading",
     * show operator bar, hide retry button.
     */
    @Override
    public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable anim) {
        activity.hideLoading();
        activity.opBar.setVisibility(View.VISIBLE);
        activity.retryButton.setVisibility(View.GONE);
        // Logged only after the operation bar is visible and retry is hidden.
        activity.logEventWithResult("share_godcomment", "success");
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        // Evicted first so that the next attempt fetches the image anew rather than reusing the
        // cached one.
        activity.evictImageCache(request, uri);
        activity.hideLoading();

        // hide operation bar and show the retry button
        activity.retryButton.setVisibility(View.VISIBLE);
        activity.opBar.setVisibility(View.GONE);
        // The scroll view hides as well, leaving only the retry button.
        activity.scrollView.setVisibility(View.GONE);

        // Notice users the image load failed.
        ViewUtils.showToast(activity, R.string.hot_comment_image_load_fail);
        activity.logEventWithResult("share_godcomment", "download_fail");
    }
}
