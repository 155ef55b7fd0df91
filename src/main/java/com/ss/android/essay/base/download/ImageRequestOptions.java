/*
 * Fluent holder of Fresco image request settings that buildRequest turns into an
 * ImageRequestBuilder for a Uri. Instances come only from create() and start from the constructor
 * defaults; only the resize options and the postprocessor held in requestListener have setters, so
 * every other field keeps its default.
 */
package com.ss.android.essay.base.download;

import android.net.Uri;

import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class ImageRequestOptions {
  private ImageRequest.RequestLevel requestLevel;
  private boolean progressiveRenderingEnabled;
  private com.facebook.imagepipeline.common.ResizeOptions resizeOptions;
  private com.facebook.imagepipeline.common.ImageDecodeOptions rotationOptions;
  private ImageRequest.ImageType imageType;
  private boolean allowDiskCache;
  private boolean allowMemoryCache;
  private Priority priority;
  private com.facebook.imagepipeline.request.Postprocessor requestListener;

  private ImageRequestOptions() {
    // Defaults: full fetch allowed, HIGH priority, default image type and decode options, all
    // boolean flags false, no resize and no postprocessor.
    requestLevel = ImageRequest.RequestLevel.FULL_FETCH;
    progressiveRenderingEnabled = false;
    resizeOptions = null;
    rotationOptions = com.facebook.imagepipeline.common.ImageDecodeOptions.defaults();
    imageType = ImageRequest.ImageType.DEFAULT;
    allowDiskCache = false;
    allowMemoryCache = false;
    priority = Priority.HIGH;
    requestListener = null;
  }

  /**
   * Returns the builder, not a built request, so callers can still change it before calling
   * build(); each stored field goes to one setter in the chain.
   */
  public static ImageRequestBuilder buildRequest(ImageRequestOptions options, Uri uri) {
    return ImageRequestBuilder.newBuilderWithSource(uri).setLowestPermittedRequestLevel(options.requestLevel).setAutoRotateEnabled(
        options.progressiveRenderingEnabled).setResizeOptions(options.resizeOptions).setImageDecodeOptions(options.rotationOptions).setImageType(
            options.imageType).setProgressiveRenderingEnabled(options.allowDiskCache).setLocalThumbnailPreviewsEnabled(options.allowMemoryCache).setRequestPriority(
                options.priority).setPostprocessor(options.requestListener);
  }

  public static ImageRequestOptions create() {
    return new ImageRequestOptions();
  }

  /**
   * Returns this so setters can be chained after create().
   */
  public ImageRequestOptions setResizeOptions(com.facebook.imagepipeline.common.ResizeOptions resizeOptions) {
    this.resizeOptions = resizeOptions;
    return this;
  }

  public ImageRequestOptions setRequestListener(com.facebook.imagepipeline.request.Postprocessor requestListener) {
    this.requestListener = requestListener;
    return this;
  }
}
