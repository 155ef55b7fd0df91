package com.ss.android.essay.base.detail.comment;

import android.content.Context;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.feed.adapter.FeedItemCallback;
import com.ss.android.essay.base.feed.adapter.multipart.EssayViewHolder;
import com.ss.android.essay.base.share.essay.EssayActionManager;

/**
 * Row holder for the detail view. onUnbind does nothing, so only the tracking differs from the
 * base holder.
 */
final class DetailMoreHolder extends EssayViewHolder {

    public DetailMoreHolder(Context context, View itemView, EssayActionManager actionManager,
            FeedItemCallback viewListener, String category) {
        super(context, itemView, actionManager, viewListener, category);
    }

    @Override
    public void onUnbind() {
        // no-op
    }

    @Override
    protected void onTrack(Context ctx, String category) {
        // Logs the same label under both "detail" and "xiangping". The category argument is
        // ignored.
        EventLogger.onEvent(ctx, "detail", "detail_more");
        EventLogger.onEvent(ctx, "xiangping", "detail_more");
    }

}
