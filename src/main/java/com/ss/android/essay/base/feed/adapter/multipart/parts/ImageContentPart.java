/*
 * Renders the image body of a feed item as view type 2. createView inflates the image layout and
 * builds an ImageContentViewHolder from the page name, width and color filter. isViewFor binds
 * that holder to the current item. The holder extends SingleImageHolder: it hands over the
 * crop-side view, play button and image view, and overrides two hooks. One picks which image
 * loader is used, and the other decides whether the original image is shown.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.download.ListImageLoader;
import com.ss.android.essay.base.download.LongImageLoader;
import com.ss.android.essay.base.feed.adapter.multipart.SingleImageHolder;
import com.ss.android.essay.base.feed.data.FeedItem;

final class ImageContentPart extends BaseEssayPart {

    private final String pageName;
    private final ColorFilter colorFilter;
    private final int largeWidth;

    ImageContentPart(FeedItem essayRef, String pageName, int width, ColorFilter colorFilter) {
        super(essayRef);
        this.pageName = pageName;
        this.largeWidth = width;
        this.colorFilter = colorFilter;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public Pair<View, ? extends Object> createView(Context context, LayoutInflater inflater, ViewGroup parent) {
        // Returns null when either the context or the inflater is missing.
        if (context == null || inflater == null)
            return null;
        View view = inflater.inflate(R.layout.item_part_essay_image_content, parent, false);
        ImageContentViewHolder viewHolder = new ImageContentViewHolder(context, view, pageName, largeWidth, colorFilter);
        return Pair.create(view, viewHolder);
    }

    @Override
    public boolean isViewFor(Object object) {
        // Any ImageContentViewHolder matches; it is bound to this part's item before returning
        // true.
        if(object instanceof ImageContentViewHolder){
            ImageContentViewHolder holder = (ImageContentViewHolder) object;
            holder.bind(essayRef);
            return true;
        }

        return false;
    }

    @Override
    public Class<? extends Object> getTagClass() {
        return ImageContentViewHolder.class;
    }

    private static class ImageContentViewHolder extends SingleImageHolder {

        public ImageContentViewHolder(Context context, View view, String pageName, int height, ColorFilter colorFilter) {
            super(context, view, view.findViewById(R.id.image_crop_side), (ImageView) view.findViewById(R.id.btn_play), (SimpleDraweeView) view.findViewById(R.id.image), pageName, height, colorFilter);
        }

        @Override
        protected ListImageLoader createImageLoader(Context context, SimpleDraweeView imageView, View cropSideView) {
            ListImageLoader listImageLoader;
            // Below API level 11 a plain ListImageLoader is used. From level 11 on, a
            // LongImageLoader is used, which also receives the crop-side view.
            if (Build.VERSION.SDK_INT < 11) {
                listImageLoader = new ListImageLoader(context, imageView);
            }else{
                listImageLoader = new LongImageLoader(context, imageView, cropSideView);
            }
            return listImageLoader;
        }

        @Override
        protected boolean shouldShowOriginal(Context context) {
            // The original is shown only when the device is on Wi-Fi and the auto-play-GIF setting
            // is on; if either is off, this returns false.
            if(!NetworkUtils.isWifi(context) || !AppData.initAdSdkIfNeeded().isAutoPlayGif()){
                return false;
            }
            return true;
        }
    }
}
