/*
 * Sends a click on the title bar back button to the detail activity's onBackPressed, so it exits
 * the same way as the system back key.
 */
package com.ss.android.essay.base.detail.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
    final DetailActivity activity;

    BackClickListener(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
