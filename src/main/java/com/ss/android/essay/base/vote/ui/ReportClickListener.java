/*
 * Opens the report dialog of an essay card when its report button is tapped.
 */
package com.ss.android.essay.base.vote.ui;

import android.view.View;

class ReportClickListener implements View.OnClickListener {

    final VoteEssayAdapter.EssayItemHolder holder;

    ReportClickListener(VoteEssayAdapter.EssayItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.showReportDialog();
    }

}
