package com.ss.android.essay.base.message;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.pm.adapter.SessionViewHolder;
import com.ss.android.essay.base.pm.message.Conversation;
import com.ss.android.essay.base.pm.ui.PMSessionActivity;

/**
 * Opens a private chat with the tapped session's user.
 */
class SessionItemClickListener implements AdapterView.OnItemClickListener {

    final MessageTabFragment fragment;

    SessionItemClickListener(MessageTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = view.getTag();
        // Only session rows carry a SessionViewHolder tag. Taps on other rows, like the header,
        // are ignored.
        if (obj == null || !(obj instanceof SessionViewHolder)) {
            return;
        }
        Conversation session = ((SessionViewHolder)obj).getSession();
        if (session == null) {
            return;
        }

        EventLogger.onEvent(fragment.getActivity(), "notification", "enter_chat");
        Intent intent = new Intent(fragment.getActivity(), PMSessionActivity.class);
        intent.putExtra("user_id", session.getUserId());
        intent.putExtra("user_name", session.getName());
        intent.putExtra("user_avatar_url", session.getAvatarUrl());
        // Request code 1 makes onActivityResult refresh the list when the chat returns RESULT_OK.
        fragment.startActivityForResult(intent, 1);
    }
}
