package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.common.event.EventLogger;

/**
 * Leaves edit mode without deleting anything, telling the parent to refresh before edit mode is
 * exited.
 */
class DeleteCancelClickListener implements View.OnClickListener
{
    final ProfileCommentFragment fragment;

    DeleteCancelClickListener(ProfileCommentFragment paramProfileCommentFragment)
    {
        this.fragment = paramProfileCommentFragment;
    }

    @Override
    public void onClick(View paramView)
    {
        EventLogger.onEvent(this.fragment.getActivity(), "enter_comment", "delete_cancel");
        this.fragment.notifyParentRefresh();
        this.fragment.exitEditMode();
    }
}
