/*
 * Click listener that closes the detail screen it was built with.
 */
package com.ss.android.essay.base.activity.ui;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final ActivityDetailActivity activity;

    BackClickListener(ActivityDetailActivity actyivity) {
        this.activity = actyivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
