/*
 * Shows a FeedPopupView for one feed item, rejecting a null item at construction and skipping show
 * when the context is null.
 */
package com.ss.android.essay.base.popup;

import android.content.Context;

import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.ui.FeedPopupView;

public class FeedPopupAction implements PopupAction
{

    private final FeedItem ref;
    private final int position;
    private FeedPopupView feedPopup; // lazy init

    public FeedPopupAction(FeedItem ref, int position)
    {
        if (ref == null)
        {
            throw new IllegalArgumentException("ref is null!");
        }

        this.ref = ref;
        this.position = position;
    }

    @Override
    public void show(Context context)
    {
        if (context != null)
        {
            // Built once with the first non-null context and reused; each show sets the item again
            // and passes position as the category id before displaying.
            if (feedPopup == null)
            {
                feedPopup = new FeedPopupView(context);
            }
            feedPopup.setFeedItem(ref);
            feedPopup.setCategoryId(position);
            feedPopup.show();
        }
    }

}
