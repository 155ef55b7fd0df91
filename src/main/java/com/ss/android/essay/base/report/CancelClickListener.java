/*
 * Cancels the report dialog it holds when its view is clicked, and sends no report code.
 */
package com.ss.android.essay.base.report;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ReportDialog dialog;

    CancelClickListener(ReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }

}
