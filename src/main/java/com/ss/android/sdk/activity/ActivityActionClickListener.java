/*
 * Click listener that sends every click on its view to the owning ReportActivity2's submitReport,
 * ignoring the clicked view.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class ActivityActionClickListener implements View.OnClickListener {
    ActivityActionClickListener(ReportActivity2 owner) {
        this.owner = owner;
    }

    final ReportActivity2 owner;


    @Override
    public void onClick(View v) {
        owner.submitReport();
    }

}
