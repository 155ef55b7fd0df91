/*
 * Shared click handler for the buttons of the more-actions dialog. Report, blacklist and delete
 * call the matching fragment method. Every click then dismisses the dialog, including cancel and
 * any other id.
 */
package com.ss.android.essay.base.pm.ui;

import android.view.View;

import com.ss.android.essay.base.R;

class PMSessionDialogListener implements View.OnClickListener {
    final PMSessionFragment.MoreActionDialog dialog;

    PMSessionDialogListener(PMSessionFragment.MoreActionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.pm_toolbar_report) {
            dialog.getFragment().reportSession();
        } else if (id == R.id.pm_toolbar_add_blacklist) {
            dialog.getFragment().showBlacklistDialog();
        } else if (id == R.id.pm_toolbar_delete) {
            dialog.getFragment().showDeleteDialog();
        }
        dialog.dismiss();
    }
}
