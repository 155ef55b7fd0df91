/*
 * Click handler for the reload placeholder that ListImageLoader shows; it stores the arguments of
 * the bind call that stopped at the placeholder.
 */
package com.ss.android.essay.base.download;

import android.view.View;

import com.ss.android.newmedia.data.ImageInfo;

class ReloadClickListener implements View.OnClickListener {

    final ListImageLoader owner;
    final ImageInfo info;
    final ImageInfo fallbackInfo;
    final int width;
    final int height;
    final View.OnClickListener listener;

    ReloadClickListener(ListImageLoader holder, ImageInfo image, ImageInfo adapted,
                        int targetWidth, int targetHeight, View.OnClickListener l) {
        owner = holder;
        info = image;
        fallbackInfo = adapted;
        width = targetWidth;
        height = targetHeight;
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // Rebinding with forceLoad true makes bind use the adapted image directly, skipping the
        // network check and the placeholder.
        owner.bind(info, true, fallbackInfo, width, height, listener);
    }
}
