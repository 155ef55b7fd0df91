/*
 * List image loader for tall images. An image taller than the limit is shown only by its top 600
 * pixels, and the indicator view is made visible. Shorter images load as in ListImageLoader and
 * hide the indicator. The parent's bind calls onSizeResolved after sizing the view and then calls
 * loadImage, so both overrides see the same image.
 */
package com.ss.android.essay.base.download;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.newmedia.data.ImageInfo;

/**
 * A special image loader of long image.
 */
public class LongImageLoader extends ListImageLoader {

    private final View indicator;
    private final int  heightLimit;

    public LongImageLoader(Context context, SimpleDraweeView draweeView, View indicator) {
        super(context, draweeView);
        if (indicator == null) {
            throw new IllegalArgumentException("image crop indicator is null!");
        }
        this.indicator = indicator;

        int glMax = AppData.initAdSdkIfNeeded().getGlMaxTextureSize();
        // The limit is the GL max texture size, or 2000 when that is 0; with a limit of 4096, an
        // image 5000 high is cut and one 3000 high is not.
        this.heightLimit = (glMax == 0) ? 2000 : glMax;
    }

    @Override
    protected void loadImage(ImageInfo image) {
        if (image.mHeight > heightLimit) {
            final ImageRequestOptions options = ImageRequestOptions.create()
                    .setRequestListener(new CutLongImagePostprocessor(600, image.mKey));
            final ControllerBuilder builder = ControllerBuilder.create()
                    .setAutoPlay(true).setOldController(imageView.getController());

            DraweeHelper.load(imageView, image, options, builder);
        } else {
            super.loadImage(image);
        }
    }

    @Override
    protected void onSizeResolved(ImageInfo image, int width, int height) {
        super.onSizeResolved(image, width, height);

        // This replaces the height the parent just computed and keeps its width.
        if (image.mHeight > heightLimit) {
            // show only the top part.
            ViewGroup.LayoutParams pm = imageView.getLayoutParams();
            if (pm == null) {
                pm = new ViewGroup.LayoutParams(width, 600);
            } else {
                pm.width = width;
                pm.height = 600;
            }

            imageView.setLayoutParams(pm);
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }
}
