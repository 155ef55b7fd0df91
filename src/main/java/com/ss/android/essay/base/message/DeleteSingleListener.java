/*
 * Positive-button handler for the single-item delete dialog; it deletes the fragment's currentItem
 * through deleteSingle rather than the selection.
 */
package com.ss.android.essay.base.message;

import android.content.DialogInterface;

class DeleteSingleListener implements DialogInterface.OnClickListener {

    final MessageListFragment fragment;

    DeleteSingleListener(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.deleteSingle();
    }
}
