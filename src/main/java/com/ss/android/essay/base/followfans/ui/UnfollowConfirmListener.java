/*
 * Confirm action of the unfollow dialog: it logs a remove_follow click and starts the request for
 * the user captured at construction.
 */
package com.ss.android.essay.base.followfans.ui;

import android.content.DialogInterface;

import com.ss.android.essay.base.followfans.user.FansUser;

class UnfollowConfirmListener implements DialogInterface.OnClickListener {
    final FollowFansFragment2 fragment;
    final FansUser user;

    UnfollowConfirmListener(FollowFansFragment2 fragment, FansUser user)
    {
        this.fragment = fragment;
        this.user = user;
    }

    /**
     * The button index is not checked, so any click routed to this listener starts the unfollow.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        fragment.trackClick("remove_follow");
        fragment.startFollowRequest(user);
    }
}
