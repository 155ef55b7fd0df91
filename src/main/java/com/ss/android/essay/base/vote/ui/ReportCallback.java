/*
 * Receives the choice made in an essay card's report dialog. It closes the dialog and, if an essay
 * is bound, starts an audit task with that choice and tells the vote callback the essay is done.
 */
package com.ss.android.essay.base.vote.ui;

import com.ss.android.essay.base.report.ReportDialog;
import com.ss.android.essay.base.auditing.AuditActionTask;

class ReportCallback implements ReportDialog.OnReportListener {

    final VoteEssayAdapter.EssayItemHolder holder;
    ReportCallback(VoteEssayAdapter.EssayItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onReport(int which) {
        if (null != holder.reportDialog && holder.reportDialog.isShowing()) {
            holder.reportDialog.dismiss();
        }
        if (holder.essay != null) {
            final AuditActionTask auditActionTask =
                    new AuditActionTask(holder.context, null, holder.essay.remoteId, which);
            auditActionTask.start();
            holder.callback.onVoteFinished();
        }
    }

}
