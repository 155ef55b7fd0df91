/*
 * Forwards clicks on the conversation screen's title button to fragment.showMoreActions; the
 * stored activity is not used by onClick.
 */
package com.ss.android.essay.base.pm.ui;

import android.view.View;

class SessionMoreClickListener implements View.OnClickListener {

    final PMSessionActivity activity;
    final PMSessionFragment fragment;

    SessionMoreClickListener(PMSessionActivity activity, PMSessionFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showMoreActions();
    }

}
