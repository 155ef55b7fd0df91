/*
 * Shows a feed item's single image inside a vote card by handing this layout's crop-side view,
 * play button and drawee view to SingleImageHolder.
 */
package com.ss.android.essay.base.vote.ui;

import android.content.Context;
import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.feed.adapter.multipart.SingleImageHolder;
import com.ss.android.essay.base.feed.data.FeedItem;

final class GifImagePart extends SingleImageHolder {

    public GifImagePart(Context context, View view, String eventTag, int largeWidth,
                        ColorFilter colorFilter) {

        super(context, view, view.findViewById(R.id.image_crop_side),
                (ImageView) view.findViewById(R.id.gif_btn_play),
                (SimpleDraweeView) view.findViewById(R.id.image), eventTag, largeWidth, colorFilter);
    }

    /**
     * Returns false for every item, so long-picture display is never used in this card.
     */
    @Override
    protected boolean isShowLongPic(FeedItem feedItem) {
        return false;
    }
}
