/*
 * Handles a tap on the funny icon of a vote card. Without a network it only shows a toast.
 * Otherwise it logs a review event, locks both icons, starts the funny frame animation and starts
 * an audit task for the essay with the holder's handler.
 */
package com.ss.android.essay.base.vote.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.auditing.AuditActionTask;

class FunnyClickListener implements View.OnClickListener {

    final VoteItemHolder holder;
    FunnyClickListener(VoteItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtils.isNetworkAvailable(holder.context)) {
            ViewUtils.showToast(holder.context, R.string.no_network);
        } else if (holder.essay != null) {
            if (holder.essay != null) {
                EventLogger.onEvent(holder.context, "review_essay_vertical", "funny", holder.essay.remoteId, 0);
            }

            // Both icons stay unclickable until bindEssay unlocks them for the next essay, so the
            // same essay cannot take a second vote.
            holder.sexIcon.setClickable(false);
            holder.trashIcon.setClickable(false);
            holder.handler.post(holder.funnyFrameRunnable);

            // The holder's handler is passed so messages for this vote reach
            // VoteItemHolder.handleMsg; the action code 8 is passed unchanged.
            final AuditActionTask funnyAuditActionTask = new AuditActionTask(holder.context, holder.handler,
                    holder.essay.remoteId, 8);
            funnyAuditActionTask.start();
        }
    }

}
