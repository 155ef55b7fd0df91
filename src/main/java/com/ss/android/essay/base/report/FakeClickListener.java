/*
 * Forwards a click to the dialog's report listener as code 11; if no listener is set, the click
 * does nothing.
 */
package com.ss.android.essay.base.report;

import android.view.View;

class FakeClickListener implements View.OnClickListener {

    final ReportDialog dialog;

    FakeClickListener(ReportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (dialog.reportListener != null) {
            dialog.reportListener.onReport(11);
        }
    }

}
