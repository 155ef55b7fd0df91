package com.ss.android.essay.base.profile.ui;

import android.view.View;

import com.ss.android.essay.base.R;

/**
 * Maps own-profile view ids to fragment actions; the called method names do not match the view
 * ids, so check the mapping before renaming anything.
 */
class OwnProfileClickListener implements View.OnClickListener
{
    final MyProfileFragment fragment;

    OwnProfileClickListener(MyProfileFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        // Ids not listed here are ignored.
        switch (view.getId())
        {
        case R.id.setting:
            fragment.openFollowing();
            return;
        case R.id.profile_toolbar_left_layout:
            fragment.readArguments();
            return;
        case R.id.profile_toolbar_right_layout:
            fragment.openFeedback();
            return;
        case R.id.edit_action:
            fragment.openHelp();
            return;
        }
    }
}
