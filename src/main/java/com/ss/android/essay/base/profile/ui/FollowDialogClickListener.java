/*
 * Handles the positive button of the unfollow confirmation dialog. It logs an unfollow event,
 * switches the fragment's follow button into its loading state, and starts an unfollow request
 * whose result reaches the fragment's message handler.
 */
package com.ss.android.essay.base.profile.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

class FollowDialogClickListener
    implements android.content.DialogInterface.OnClickListener
{
    final OtherProfileFragment fragment;
    final Context context;

    FollowDialogClickListener(OtherProfileFragment otherprofilefragment, Context context)
    {
        fragment = otherprofilefragment;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        EventLogger.onEvent(context, "remove_follow", "other_profile");
        fragment.setLoading(true);
        OtherProfileFragment.requestFollow(context, false, fragment.userId, fragment.messageHandler);
    }
}
