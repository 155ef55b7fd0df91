package com.ss.android.essay.base.message;

import android.view.View;

/**
 * Forwards any click on its view to the fragment's switchEditMode.
 */
class ActionClickListener implements View.OnClickListener
{
    final ProfileCommentFragment fragment;

    ActionClickListener(ProfileCommentFragment paramProfileCommentFragment)
    {
        this.fragment = paramProfileCommentFragment;
    }

    @Override
    public void onClick(View paramView)
    {
        this.fragment.switchEditMode();
    }
}
