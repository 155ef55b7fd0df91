/*
 * Passes the clicked view to ReportActivity2.selectItem, so one listener can serve many items.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class ClickDelegateListener implements View.OnClickListener {

	final ReportActivity2 owner;

    ClickDelegateListener(ReportActivity2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    	owner.selectItem(v);
    }
}
