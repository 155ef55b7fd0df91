/*
 * Click handler for the delete button: logs the confirm event, reads the adapter's selected items
 * and, if there are any, opens a confirmation dialog whose wording depends on the count and the
 * fragment's updateType. Confirming that dialog leads to ConfirmDeleteListener and then
 * deleteSelected.
 */
package com.ss.android.essay.base.message;

import android.content.Context;
import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;

import java.util.List;

class DeleteClickListener2 implements View.OnClickListener {

    final MessageListFragment fragment;

    DeleteClickListener2(MessageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Context context = fragment.getActivity();
        EventLogger.onEvent(context, "enter_comment", "delete_comfirm");
        List<UpdateMessage> items = ((MessageAdapter) fragment.adapter).getSelectedItems();
        // With nothing selected no dialog opens; onSelectionChanged also disables the button in
        // that case.
        if (items.isEmpty()) {
            return;
        }
        if (items.size() == 1) {
            // updateType values other than 3 and 1 show no dialog at all.
            if (fragment.updateType == 3) {
                fragment.showDeleteConfirm(fragment.getString(R.string.batch_delete_one_comment_info), true);
            } else if (fragment.updateType == 1) {
                fragment.showDeleteConfirm(fragment.getString(R.string.batch_delete_one_notification_info), true);
            }
        } else if (fragment.updateType == 3) {
            fragment.showDeleteConfirm(fragment.getString(R.string.batch_delete_more_comment_info), true);
        } else if (fragment.updateType == 1) {
            fragment.showDeleteConfirm(fragment.getString(R.string.batch_delete_more_notification_info), true);
        }
    }
}
