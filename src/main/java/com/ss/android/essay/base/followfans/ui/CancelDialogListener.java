/*
 * Click listener passed as the cancel choice of the unfollow confirmation dialog; its handler does
 * nothing, so cancelling leaves the follow state unchanged.
 */
package com.ss.android.essay.base.followfans.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final FollowFansFragment2 fragment;

    CancelDialogListener(FollowFansFragment2 fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
