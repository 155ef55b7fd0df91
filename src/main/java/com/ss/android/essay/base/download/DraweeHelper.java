/*
 * Loads an image into a drawee view from an ordered list of candidate urls, moving to later urls
 * on failure. load starts at index 0. loadUrlAt builds a controller for one url with a
 * RetryControllerListener attached, and records the list and the next index in pendingUrls under
 * the controller's id. That listener reads the entry on failure and calls loadUrlAt again.
 */
package com.ss.android.essay.base.download;

import android.net.Uri;
import android.util.Pair;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.data.ImageUrlItem;

import java.util.List;
import java.util.WeakHashMap;

public final class DraweeHelper {

    /**
     * Pending urls, mapped by weak references of controller id string.
     */
    final static WeakHashMap<String, Pair<List<ImageUrlItem>, Integer>> pendingUrls = new WeakHashMap<>();

    /**
     * Build controller instance.
     */
    private static com.facebook.drawee.controller.AbstractDraweeControllerBuilder buildController(SimpleDraweeView imageView, ImageRequestOptions options,
                                       ControllerBuilder controllerBuilder, Uri uri) {
        RetryControllerListener listener = new RetryControllerListener(imageView, options, controllerBuilder);

        // Without a caller builder, a fresh Fresco builder is used, carrying the request and only
        // the retry listener.
        if (controllerBuilder == null) {
            final com.facebook.drawee.controller.AbstractDraweeControllerBuilder newBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
            return ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder) newBuilder
                    .setImageRequest(buildRequest(options, uri).build()))
                    .setControllerListener(listener);
        } else {
            com.facebook.drawee.controller.ControllerListener prev = controllerBuilder.getControllerListener();

            // An existing listener is kept and chained with the retry listener through a
            // forwarding listener, so both receive events.
            if (prev == null) {
                controllerBuilder.setControllerListener(listener);
            } else {
                controllerBuilder.setControllerListener(
                        com.facebook.drawee.controller.ForwardingControllerListener.of(prev, listener));
            }
            return controllerBuilder.build();
        }
    }

    private static ImageRequestBuilder buildRequest(ImageRequestOptions options, Uri uri) {
        return (options == null) ? ImageRequestBuilder.newBuilderWithSource(uri)
                : ImageRequestOptions.buildRequest(options, uri);
    }

    public static void load(SimpleDraweeView draweeView, ImageInfo image,
                            ImageRequestOptions options, ControllerBuilder controllerBuilder) {
        if (draweeView != null && image != null) {
            final List<ImageUrlItem> urlList = ImageInfo.extractImageUrlList("", image.mUrlList);
            int count = (urlList == null) ? 0 : urlList.size();

            // A null view, null image or empty url list loads nothing and leaves the view as it
            // was.
            if (0 < count) {
                loadUrlAt(draweeView, options, controllerBuilder, urlList, 0);
            }
        }
    }

    /**
     * controllerBuilder may be null; setImageRequest is only called on it when it is given.
     */
    static void loadUrlAt(SimpleDraweeView draweeView, ImageRequestOptions options,
                          ControllerBuilder controllerBuilder, List<ImageUrlItem> urlList, int index) {
        ImageRequestBuilder requestBuilder = buildRequest(options, Uri.parse(urlList.get(index).url));
        com.facebook.drawee.controller.AbstractDraweeControllerBuilder controller;
        controller = buildController(draweeView, options, controllerBuilder,
                Uri.parse(urlList.get(index).url));

        // build on the wrapper returns its underlying builder, the same object held in controller,
        // so this request lands on it before controller.build below.
        if (controllerBuilder != null) {
            controllerBuilder.setImageRequest(requestBuilder.build());
        }
        com.facebook.drawee.controller.AbstractDraweeController builtController = controller.build();
        draweeView.setController(builtController);

        // Storing index + 1 lets the retry listener resume at the next url; the map holds its id
        // keys weakly, so an entry can vanish once its id string is no longer referenced.
        pendingUrls.put(builtController.getId(), Pair.create(urlList, index + 1));
    }
}
