/*
 * Refreshes the shown tab when the host activity's refresh view is clicked.
 */
package com.ss.android.essay.base.activity.ui;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    RefreshClickListener(ActivityTabFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    @Override
    public void onClick(View view) {
        this.tabFragment.refreshCurrentTab();
    }

    final ActivityTabFragment tabFragment;
}
