package com.ss.android.essay.base.followfans.ui;

import android.content.DialogInterface;

import com.ss.android.essay.base.followfans.user.FansUser;

class ConfirmBlackListListener implements DialogInterface.OnClickListener
{
    final BlackListFragment owner;
    final FansUser item;
    ConfirmBlackListListener(BlackListFragment blackListFragment, FansUser fansUser) {
        owner = blackListFragment;
        item = fansUser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
          // Sends the request for the user captured when the dialog was built.
          owner.startFollowRequest(item);
    }
}
