/*
 * Shows two audit buttons on a feed item and records a one-time verdict on pinned essays. bind
 * hides the row unless the essay is a PinnedEssay. For a pinned essay it mirrors isRead and
 * isShown into the buttons' selected states and attaches click listeners that carry this holder
 * and the essay. audit updates the essay's flags, logs an event and starts an AuditActionTask.
 * onHide reports an impression for the last stored essay with the current time.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.auditing.AuditActionTask;
import com.ss.android.essay.base.impression.ImpressionTracker;
import com.ss.android.essay.base.feed.adapter.multipart.parts.EssayListAdapter;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.data.PinnedEssay;

/**
 * Holder for 审核控件
 *
 */
public final class DiggBuryAuditHolder extends BaseViewHolder implements EssayListAdapter.VisibilityListener {

    private final Context context;
    private final View rootView;
    private final View diggView;
    private final View buryView;
    private Essay essay;

    public DiggBuryAuditHolder(Context context, View rootView) {
        super(rootView);
        if (context == null) {
            throw new IllegalArgumentException("context is null!");
        }
        this.context = context;
        this.rootView = rootView;
        this.diggView = rootView.findViewById(R.id.digg_audit);
        this.buryView = rootView.findViewById(R.id.bury_audit);
    }

    /**
     * Works once per essay: isSticky records that a verdict exists, so a second call only shows a
     * toast. A true isRead logs "funny" and sends type 8, and false logs "unfunny" and sends type
     * 6. Only the passed view becomes selected; the other button keeps its state.
     */
    final void audit(PinnedEssay essay, View view, boolean isRead) {
        if (essay.isSticky) {
            ViewUtils.showToast(context, R.string.item_has_audit_notice, Gravity.CENTER);
        } else {
            String tag = isRead ? "funny" : "unfunny";
            EventLogger.onEvent(context, tag, "feed", essay.remoteId, 0);
            essay.isSticky = true;
            view.setSelected(true);
            essay.isRead = isRead;
            // isShown always ends as the opposite of isRead, and bind reads it back into the bury
            // button's selection.
            essay.isShown = isRead ? false : true;
            int readCommitType = isRead ? 8 : 6;
            new AuditActionTask(context, null, essay.remoteId, readCommitType).start();
        }
    }

    @Override
    public void onUnbind() {
        // do nothing...
    }

    public void bind(FeedItem feedItem) {
        rootView.setVisibility(View.GONE);
        if (feedItem == null || feedItem.essay == null) {
            return;
        }
        this.essay = feedItem.essay;
        if (feedItem.essay instanceof PinnedEssay) {
            rootView.setVisibility(View.VISIBLE);
            final PinnedEssay essay = (PinnedEssay) feedItem.essay;
            this.diggView.setSelected(essay.isRead);
            this.buryView.setSelected(essay.isShown);
            this.diggView.setOnClickListener(new DiggClickListener(this, essay));
            this.buryView.setOnClickListener(new BuryClickListener(this, essay));
        }
    }

    @Override
    public void onShow() {
        // ignore
    }

    @Override
    public void onHide() {
        long now = System.currentTimeMillis();
        final ImpressionTracker tracker = ImpressionTracker.getInstance();
        tracker.trackGroupImpression(this.context, this.essay, now, false);
    }

}
