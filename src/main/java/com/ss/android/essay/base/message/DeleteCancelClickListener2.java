/*
 * Click handler for the cancel button wired in onActivityCreated: logs a delete_cancel event,
 * clears edits, then calls updateEditToolbar, which leaves edit mode for type-3 lists.
 */
package com.ss.android.essay.base.message;

import android.content.Context;
import android.view.View;

import com.ss.android.common.event.EventLogger;

class DeleteCancelClickListener2 implements View.OnClickListener {

    final MessageListFragment fragment;

    DeleteCancelClickListener2(MessageListFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public void onClick(View view) {
        Context context = fragment.getActivity();
        EventLogger.onEvent(context, "enter_comment", "delete_cancel");
        fragment.onEditCleared();
        fragment.updateEditToolbar();
    }
}
