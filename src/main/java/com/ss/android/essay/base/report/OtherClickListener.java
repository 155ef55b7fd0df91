/*
 * Forwards a click to the dialog's report listener as code 14; if no listener is set, the click
 * does nothing.
 */
package com.ss.android.essay.base.report;

import android.view.View;

class OtherClickListener implements View.OnClickListener {

    final ReportDialog dialog;

    OtherClickListener(ReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.reportListener != null) {
            dialog.reportListener.onReport(14);
        }
    }

}
