/*
 * Handles a dialog button by logging the delete_all_cancel event through the owning
 * MessageListFragment2, and does nothing else here.
 */
package com.ss.android.essay.base.message;

import android.content.DialogInterface;

class DeleteAllCancelListener implements DialogInterface.OnClickListener {
    final MessageListFragment2 owner;

    DeleteAllCancelListener(MessageListFragment2 paramMessageListFragment2) {
        this.owner = paramMessageListFragment2;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.owner.logEvent("delete_all_cancel");
    }
}
