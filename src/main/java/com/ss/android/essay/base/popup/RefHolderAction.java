/*
 * Keeps a feed item, exposed through getRef, behind a PopupAction whose show does nothing.
 */
package com.ss.android.essay.base.popup;

import android.content.Context;

import com.ss.android.essay.base.feed.data.FeedItem;

public class RefHolderAction implements PopupAction
{

    private final FeedItem ref;

    public RefHolderAction(FeedItem ref)
    {
        this.ref = ref;
    }

    public FeedItem getRef()
    {
        return ref;
    }

    @Override
    public void show(Context context)
    {
    }
}
