/*
 * Positive-button handler for the batch delete dialog: pressing it makes the fragment delete every
 * item currently selected in the adapter.
 */
package com.ss.android.essay.base.message;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final MessageListFragment fragment;

    ConfirmDeleteListener(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteSelected();
    }
}
