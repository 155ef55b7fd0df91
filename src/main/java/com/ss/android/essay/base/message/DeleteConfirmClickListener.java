package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;

import java.util.List;

/**
 * Logs the delete tap and asks for confirmation; when nothing is selected, only the event is
 * logged.
 */
class DeleteConfirmClickListener implements View.OnClickListener
{
    final ProfileCommentFragment fragment;

    DeleteConfirmClickListener(ProfileCommentFragment paramProfileCommentFragment)
    {
        this.fragment = paramProfileCommentFragment;
    }

    @Override
    public void onClick(View paramView)
    {
        EventLogger.onEvent(this.fragment.getActivity(), "enter_comment", "delete_comfirm");
        List<UpdateMessage> localList = this.fragment.adapter.getSelectedItems();
        if (!localList.isEmpty())
        {
            // One selected item gets the singular message; two or more get the plural one.
            if (localList.size() == 1)
            {
                this.fragment.showDeleteDialog(this.fragment.getString(R.string.batch_delete_one_comment_info), true);
                return;
            }
            this.fragment.showDeleteDialog(this.fragment.getString(R.string.batch_delete_more_comment_info), true);
            return;
        }
    }
}
