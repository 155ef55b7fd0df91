/*
 * View holder for image messages in a chat list. bindViews reads the size limits from resources,
 * finds the image view and wires click, long-click and paint setup; bind then computes the view
 * and bitmap sizes in updateSize and starts the Fresco load in loadImage, which uses
 * BubblePostprocessor. The long-click menu is kept in the menu field until it is dismissed or the
 * holder is recycled. Subclasses change the image source and placeholder by overriding
 * getImageInfo, getPlaceholderRes and loadImage.
 */
package com.ss.android.essay.base.pm.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.Postprocessor;
import com.ss.android.common.panel.ItemPanel;
import com.ss.android.common.panel.PanelItem;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ControllerBuilder;
import com.ss.android.essay.base.download.DraweeHelper;
import com.ss.android.essay.base.download.ImageRequestOptions;
import com.ss.android.essay.base.pm.message.Message2;
import com.ss.android.newmedia.data.ImageInfo;

public class PmImageViewHolder extends PmViewHolder {
    /**
     * Paint with SRC_ATOP mode used by BubblePostprocessor to clip the image to the bubble.
     */
    Paint maskPaint;
    /**
     * The open delete menu, or null; cleared by MenuDismissListener and by recycle.
     */
    ItemPanel menu;
    protected SimpleDraweeView imageView;
    /**
     * imageWidth and imageHeight are the view size in pixels; scaledWidth and scaledHeight are the
     * size the bitmap is scaled to, which can be larger when the view was clamped.
     */
    protected int imageWidth;
    protected int scaledHeight;
    protected int scaledWidth;
    private ItemPanel.OnDismissListener menuDismissListener = new MenuDismissListener(this);
    private ItemPanel.OnItemClickListener menuItemListener = new MenuItemListener(this);
    /**
     * Fallback limits until bindViews replaces them with dimension resources.
     */
    protected int maxHeight = 360;
    protected int maxWidth = 360;
    protected int minHeight = 90;
    protected int minWidth = 90;
    protected int imageHeight;
    protected Postprocessor postprocessor = new BubblePostprocessor(this);

    @Override
    public void bind(Message2 message, boolean showTime, int position) {
        super.bind(message, showTime, position);
        // Sizes must be computed before the load, since the resize options and postprocessor read
        // them.
        updateSize();
        loadImage();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        Resources resources = this.itemView.getContext().getResources();
        this.maxHeight = resources.getDimensionPixelSize(R.dimen.pm_img_max_height);
        this.maxWidth = resources.getDimensionPixelSize(R.dimen.pm_img_max_width);
        this.minHeight = resources.getDimensionPixelSize(R.dimen.pm_img_min_height);
        this.minWidth = resources.getDimensionPixelSize(R.dimen.pm_img_min_width);
        this.imageView = (SimpleDraweeView) view.findViewById(R.id.pm_img);
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
            this.imageView.setColorFilter(AppData.getGrayColorFilter());
        }
        this.imageView.setOnClickListener(new ImageClickListener(this));
        this.imageView.setOnLongClickListener(new ImageLongClickListener(this));
        this.maskPaint = new Paint();
        this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    /**
     * Fits the image into the min/max bounds; returns {scale, viewWidth, viewHeight}.
     */
    protected float[] computeScale(int width, int height) {
        float scale;
        // Ratios above 1 mean the image is smaller than a limit and below 1 mean it is larger;
        // with 360 and 90 limits, a 720x360 image gives 0.5, 1.0, 0.125 and 0.25.
        float maxWidthRatio = ((float) this.maxWidth) / ((float) width);
        float maxHeightRatio = ((float) this.maxHeight) / ((float) height);
        float minWidthRatio = ((float) this.minWidth) / ((float) width);
        float minHeightRatio = ((float) this.minHeight) / ((float) height);
        // An image already within all four limits keeps scale 1 and its own size.
        if (maxWidthRatio < 1.0f || maxHeightRatio < 1.0f || minWidthRatio > 1.0f || minHeightRatio > 1.0f) {
            if (!(minWidthRatio > 1.0f || minHeightRatio > 1.0f)) {
                if (maxWidthRatio >= 1.0f && maxHeightRatio >= 1.0f) {
                    scale = 1.0f;
                } else if (maxWidthRatio < 1.0f && maxWidthRatio < maxHeightRatio) {
                    scale = Math.max(minHeightRatio, maxWidthRatio);
                    width = Math.min(Math.round(((float) width) * scale), this.maxWidth);
                    height = Math.round(((float) height) * scale);
                } else if (maxHeightRatio >= 1.0f || maxHeightRatio > maxWidthRatio) {
                    scale = 1.0f;
                } else {
                    // Too tall: scale to the max height, but not below the min width; 360x720
                    // gives scale 0.5 and a 180x360 view.
                    scale = Math.max(minWidthRatio, maxHeightRatio);
                    width = Math.round(((float) width) * scale);
                    height = Math.min(Math.round(((float) height) * scale), this.maxHeight);
                }
            } else {
                // Too small on some side: scale up by the larger min ratio, then clamp each side
                // to its max; 45x45 gives scale 2 and 90x90, while 30x720 gives scale 3 and a
                // 90x360 view, so the bitmap overflows and is cropped.
                maxWidthRatio = Math.max(minWidthRatio, minHeightRatio);
                width = Math.min(Math.round(((float) width) * maxWidthRatio), this.maxWidth);
                height = Math.min(Math.round(((float) height) * maxWidthRatio), this.maxHeight);
                scale = maxWidthRatio;
            }
        } else {
            scale = 1.0f;
        }
        return new float[]{scale, (float) width, (float) height};
    }

    @Override
    public void recycle() {
        if (this.menu != null) {
            this.menu.dismiss();
            this.menu = null;
        }
    }

    protected ImageInfo getImageInfo() {
        // The thumbnail is preferred and the large image is the fallback.
        ImageInfo imageInfo = this.message.thumbImage;
        return imageInfo == null ? this.message.largeImage : imageInfo;
    }

    protected int getPlaceholderRes() {
        return R.drawable.pm_bg_green;
    }

    /**
     * Does nothing when no listener was set or the weakly held listener has been collected.
     */
    final void notifyImageClicked() {
        if (this.listener != null) {
            PmItemListener pmItemListener = (PmItemListener) this.listener.get();
            if (pmItemListener != null) {
                pmItemListener.onItemClicked(this.position);
            }
        }
    }

    protected void loadImage() {
        try {
            // Load failures are only logged, leaving the view without the new image.
            DraweeHelper.load(this.imageView, this.message.thumbImage, ImageRequestOptions.create().setRequestListener(this.postprocessor).setResizeOptions(new ResizeOptions(this.scaledWidth, this.scaledHeight)), ControllerBuilder.create().setImageRequest(this.imageView.getController()));
        } catch (Exception e) {
            Logger.d("PMImgHolder", "bind image error");
        }
    }

    final void showMenu() {
        Context context = this.itemView.getContext();
        this.menu = new ItemPanel(this.itemView.getContext());
        // The only item added; MenuItemListener treats any click as delete.
        this.menu.addItem(new PanelItem(2, context.getString(R.string.action_del), null));
        int[] location = new int[2];
        ((ViewGroup) this.itemView.getParent()).getLocationOnScreen(location);
        int top = location[1];
        this.menu.setOnItemClickListener(this.menuItemListener);
        this.menu.show(this.imageView, top);
        this.menu.setOnDismissListener(this.menuDismissListener);
    }

    @Override
    protected void onDelete() {
        super.onDelete();
        trackEvent("delete_image");
    }

    /**
     * Does nothing when the message has no image info, leaving the previous layout size and scaled
     * sizes in place.
     */
    protected void updateSize() {
        ImageInfo imageInfo = getImageInfo();
        if (imageInfo != null) {
            float[] computeScale = computeScale(imageInfo.mWidth, imageInfo.mHeight);
            // The bitmap size is the original size times the scale, without the clamping applied
            // to the view size.
            this.scaledWidth = Math.round(computeScale[0] * ((float) imageInfo.mWidth));
            this.scaledHeight = Math.round(computeScale[0] * ((float) imageInfo.mHeight));
            this.imageWidth = (int) computeScale[1];
            this.imageHeight = (int) computeScale[2];
            ViewGroup.LayoutParams layoutParams = this.imageView.getLayoutParams();
            // A view without layout params gets new ones sized to the bubble.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(this.imageWidth, this.imageHeight);
            } else {
                layoutParams.width = this.imageWidth;
                layoutParams.height = this.imageHeight;
            }
            this.imageView.setLayoutParams(layoutParams);
        }
    }
}
