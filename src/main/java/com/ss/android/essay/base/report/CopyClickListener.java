/*
 * Forwards a click to the dialog's report listener as code 13; if no listener is set, the click
 * does nothing.
 */
package com.ss.android.essay.base.report;

import android.view.View;

class CopyClickListener implements View.OnClickListener {

    final ReportDialog dialog;

    CopyClickListener(ReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.reportListener != null) {
            dialog.reportListener.onReport(13);
        }
    }

}
