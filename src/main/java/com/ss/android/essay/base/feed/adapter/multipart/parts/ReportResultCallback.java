/*
 * Handles the reason picked in the report dialog. It marks the pinned essay as recommended so
 * later report taps only show a toast, closes the dialog, and starts an AuditActionTask with the
 * essay's remote id and the reason code.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import com.ss.android.essay.base.auditing.AuditActionTask;
import com.ss.android.essay.base.feed.data.PinnedEssay;
import com.ss.android.essay.base.report.ReportDialog;

class ReportResultCallback implements ReportDialog.OnReportListener {

    final HeaderInfoPart.HeaderInfoViewHolder holder;
    final PinnedEssay pinned;
    final ReportDialog dialog;

    ReportResultCallback(HeaderInfoPart.HeaderInfoViewHolder holder, PinnedEssay pinned, ReportDialog dialog) {
        this.holder = holder;
        this.pinned = pinned;
        this.dialog = dialog;
    }

    @Override
    public void onReport(int reason) {
        pinned.isRecommended = true;
        dialog.dismiss();
        AuditActionTask auditActionTask = new AuditActionTask(holder.context, null, pinned.remoteId, reason);
        auditActionTask.start();
    }
}
