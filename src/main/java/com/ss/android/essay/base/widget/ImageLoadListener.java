/*
 * Fresco controller listener bound to one pager page. Both outcomes update the page's progress
 * bar. Only success re-enables the dialog's save view, which ImagePagerAdapter.loadImage disables
 * when a load starts, so after a failure the save view stays disabled.
 */
package com.ss.android.essay.base.widget;

import android.graphics.drawable.Animatable;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

class ImageLoadListener extends BaseControllerListener<ImageInfo> {
    final ImageViewerDialog.ImagePagerAdapter adapter;
    final ImageViewerDialog.ImageItemHolder holder;

    ImageLoadListener(ImageViewerDialog.ImagePagerAdapter adapter, ImageViewerDialog.ImageItemHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onFinalImageSet(String id, ImageInfo info, Animatable animatable) {
        super.onFinalImageSet(id, info, animatable);
        holder.progressBar.setVisibility(8);
        adapter.getDialog().setViewEnabled(adapter.getDialog().saveView, true);
    }

    @Override
    public void onFailure(String id, Throwable throwable) {
        super.onFailure(id, throwable);
        holder.progressBar.setVisibility(8);
    }
}
