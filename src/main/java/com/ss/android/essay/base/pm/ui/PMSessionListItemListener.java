/*
 * Opens the chat screen for the tapped conversation row. The conversation comes from the row
 * view's SessionViewHolder tag, not from the position. A row without that holder, or without a
 * session, does nothing. The user id, name and avatar URL go into the intent, and the fragment
 * starts it with request code 1, which its onActivityResult checks.
 */
package com.ss.android.essay.base.pm.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ss.android.essay.base.pm.adapter.SessionViewHolder;
import com.ss.android.essay.base.pm.message.Conversation;

class PMSessionListItemListener implements AdapterView.OnItemClickListener {
    final PMSessionListFragment listener;

    PMSessionListItemListener(PMSessionListFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object holder = view.getTag();
        if (null != holder && holder instanceof SessionViewHolder) {
            SessionViewHolder sessionHolder = (SessionViewHolder) holder;
            Conversation session = sessionHolder.getSession();
            if (null != session) {
                Intent intent = new Intent(listener.getActivity(), PMSessionActivity.class);
                intent.putExtra("user_id", session.getUserId());
                intent.putExtra("user_name", session.getName());
                intent.putExtra("user_avatar_url", session.getAvatarUrl());
                listener.startActivityForResult(intent, 1);
            }
        }
    }
}
