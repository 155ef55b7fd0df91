package com.ss.android.essay.base.download;

import android.graphics.drawable.Animatable;
import android.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.newmedia.data.ImageUrlItem;

import java.util.List;

/**
 * Controller listener that loads the next pending url when loading fails.
 */
final class RetryControllerListener extends com.facebook.drawee.controller.BaseControllerListener {

    final SimpleDraweeView view;
    final ImageRequestOptions options;
    final ControllerBuilder builder;

    /**
     * Construct with image view, image request options and controller builder.
     *
     * @param imageView        the target image view.
     * @param requestOptions   the image request options.
     * @param controllerBuilder the controller builder.
     */
    RetryControllerListener(SimpleDraweeView imageView, ImageRequestOptions requestOptions,
                            ControllerBuilder controllerBuilder) {
        view = imageView;
        options = requestOptions;
        builder = controllerBuilder;
    }

    @Override
    public void onFinalImageSet(String s, Object o, Animatable animatable) {
        // A successful load drops the entry, so no retry remains for it.
        DraweeHelper.pendingUrls.remove(s);
    }

    @Override
    public void onFailure(String s, Throwable throwable) {
        Pair<List<ImageUrlItem>, Integer> ret = DraweeHelper.pendingUrls.get(s);
        if (ret != null) {
            // Removed before retrying, since loadUrlAt stores a fresh entry for the new
            // controller.
            DraweeHelper.pendingUrls.remove(s);

            List<ImageUrlItem> urlList = ret.first;
            // Retries stop once the next index reaches 3 or the end of the list, so at most urls
            // 0, 1 and 2 are tried.
            if (ret != null && urlList != null && ret.second < 3 && ret.second < urlList.size()) {
                DraweeHelper.loadUrlAt(view, options, builder, ret.first, ret.second);
            }
        }
    }
}
