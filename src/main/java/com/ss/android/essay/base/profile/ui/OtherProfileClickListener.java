/*
 * Routes clicks on another user's profile by view id. The left toolbar button follows or asks for
 * login, the right one opens a private message, and the report view reports the user. Any other id
 * does nothing.
 */
package com.ss.android.essay.base.profile.ui;

import android.view.View;

import com.ss.android.essay.base.R;

class OtherProfileClickListener
    implements View.OnClickListener
{
    final OtherProfileFragment fragment;

    OtherProfileClickListener(OtherProfileFragment otherprofilefragment)
    {
        fragment = otherprofilefragment;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.profile_toolbar_left_layout:
            fragment.followOrLogin();
            return;
        case R.id.profile_toolbar_right_layout:
            fragment.openPrivateMessage();
            return;
        case R.id.report:
            fragment.reportUser();
            return;
        }
    }
}
