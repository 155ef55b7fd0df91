/*
 * Routes clicks by view id to send text, report, the blacklist dialog or the delete dialog, and
 * any other id does nothing. The chat fragment attaches it only to the send button.
 */
package com.ss.android.essay.base.pm.ui;

import android.view.View;

import com.ss.android.essay.base.R;

class PMSessionToolbarListener implements View.OnClickListener {
    final PMSessionFragment fragment;

    PMSessionToolbarListener(PMSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.pm_send == id) {
            fragment.sendText();
        } else if (R.id.pm_toolbar_report == id) {
            fragment.reportSession();
        } else if (R.id.pm_toolbar_add_blacklist == id) {
            fragment.showBlacklistDialog();
        } else if (R.id.pm_toolbar_delete == id) {
            fragment.showDeleteDialog();
        }
    }
}
