/*
 * Forwards a row click to host.selectItem, which marks that row as the selected reason.
 */
package com.ss.android.sdk.activity.report;

import android.view.View;

class ReportItemClickListener implements View.OnClickListener {

    BaseReportActivity host;

    @Override
    public void onClick(View view) {
        host.selectItem(view);
    }
}
