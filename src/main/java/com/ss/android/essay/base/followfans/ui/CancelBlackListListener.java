package com.ss.android.essay.base.followfans.ui;

import android.content.DialogInterface;

class CancelBlackListListener implements DialogInterface.OnClickListener
{
    final BlackListFragment owner;
    CancelBlackListListener(BlackListFragment blackListFragment) {
        owner = blackListFragment;
    }

    /**
     * Does nothing; closing the dialog sends no request.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
