package com.ss.android.essay.base.profile.ui;

import android.view.View;

import com.ss.android.essay.base.R;

/**
 * Maps own-profile view ids to fragment actions: settings, publish, feedback and the edit mode of
 * the current list.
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
            fragment.openSettings();
            return;
        case R.id.profile_toolbar_left_layout:
            fragment.openPublish();
            return;
        case R.id.profile_toolbar_right_layout:
            fragment.openFeedback();
            return;
        case R.id.edit_action:
            fragment.toggleEditMode();
            return;
        }
    }
}
