/*
 * Closes the host activity when the tab fragment's back button is tapped.
 */
package com.ss.android.essay.base.activity.ui;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    FinishClickListener(ActivityTabFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    @Override
    public void onClick(View view) {
        this.tabFragment.getActivity().finish();
    }

    final ActivityTabFragment tabFragment;
}
