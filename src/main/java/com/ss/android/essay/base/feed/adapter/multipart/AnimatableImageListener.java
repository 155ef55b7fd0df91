/*
 * Starts an animated image once the image loader delivers its final image, and records in the
 * single-image holder whether an animation is now running.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class AnimatableImageListener extends BaseControllerListener<ImageInfo> {

  final SingleImageHolder holder;

  AnimatableImageListener(SingleImageHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
    // A null animatable means a still image, so the flag is cleared.
    if (null != animatable) {
      animatable.start();
      holder.animationStarted = true;
    } else {
      holder.animationStarted = false;
    }
  }
}
