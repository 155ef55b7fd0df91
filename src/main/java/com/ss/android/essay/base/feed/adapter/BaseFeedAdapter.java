/*
 * Base list adapter for feed items that also answers the feed fragment's selection-mode callbacks.
 * onLoadingChanged switches the mode, clears every item's sortOrder2 mark, posts an IdleAction on
 * the default EventBus and redraws. getItems then returns only the items whose essay has
 * sortOrder2 equal to 1. Subclasses get two zero-duration slide animations, sized 54 dp, for
 * shifting rows sideways.
 */
package com.ss.android.essay.base.feed.adapter;

import android.content.Context;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.ui.BaseFeedFragment;
import com.ss.android.essay.base.popup.IdleAction;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFeedAdapter extends BaseAdapter implements BaseFeedFragment.FeedListCallback {
    /**
     * Instead of interpolating, every frame translates by the end delta. With zero duration and
     * fill-after, the view jumps straight to toX and toY.
     */
    private static class OffsetTranslateAnimation extends TranslateAnimation {
        private int offsetX;
        private int offsetY;

        public OffsetTranslateAnimation(int fromXDelta, int toXDelta,
                                        int fromYDelta, int toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
            this.offsetX = toXDelta;
            this.offsetY = toYDelta;
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            // interpolatedTime is ignored: inAnimation always shifts by slideDistance, and
            // outAnimation shifts by 0.
            t.getMatrix().postTranslate(offsetX, offsetY);
        }

    }

    protected boolean selectionMode = false;
    protected List<FeedItem> items= new ArrayList<FeedItem>();
    protected TranslateAnimation inAnimation;
    protected TranslateAnimation outAnimation;
    protected int slideDistance;

    protected BaseFeedAdapter(Context context) {
        // For example, on a screen with density 2 this is 108 px.
        slideDistance = (int) ViewUtils.dip2Px(context, 54.0F);
        inAnimation = new OffsetTranslateAnimation(0, slideDistance, 0, 0);
        outAnimation = new OffsetTranslateAnimation(slideDistance, 0, 0, 0);

        inAnimation.setDuration(0);
        outAnimation.setDuration(0);

        inAnimation.setFillAfter(true);
        outAnimation.setFillAfter(true);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Entering and leaving the mode both reset the marks, so a new selection starts empty.
        this.selectionMode = isLoading;

        final int size = items.size();
        for(int i = 0; i < size; i++){
            FeedItem item = items.get(i);
            item.essay.sortOrder2 = 0;
        }
        EventBus.getDefault().post(new IdleAction());

        notifyDataSetChanged();
    }

    public boolean isSelectionMode(){
        return this.selectionMode;
    }


    @Override
    public List<FeedItem> getItems(){
        final int size = items.size();
        final List<FeedItem> result = new ArrayList<FeedItem>();
        for(int i = 0; i < size; i++){
            FeedItem item = items.get(i);
            // Only a mark of exactly 1 is selected. The result is a new list, so adding to or
            // removing from it leaves the adapter's items unchanged.
            if(item.essay.sortOrder2 == 1){
                result.add(item);
            }
        }

        return result;
    }

}
