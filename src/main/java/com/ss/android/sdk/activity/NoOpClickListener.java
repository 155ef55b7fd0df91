/*
 * Click listener whose onClick takes no action and ignores the clicked view.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    NoOpClickListener(BrowserFragment owner) {
        this.owner = owner;
    }

    final BrowserFragment owner;

    @Override
    public void onClick(View arg0) {

    }
}
