/*
 * Carries a feed item in a public final field for callers to read directly; show does nothing.
 */
package com.ss.android.essay.base.popup;

import android.content.Context;

import com.ss.android.essay.base.feed.data.FeedItem;

public class ExposedRefAction implements PopupAction
{

    public final FeedItem ref;

    public ExposedRefAction(FeedItem ref)
    {
        this.ref = ref;
    }

    @Override
    public void show(Context context)
    {
    }
}
