/*
 * Opens a profile when a message avatar is tapped: the current user's own profile for messages
 * they sent, otherwise the other user's home page built from the message's conversation sender.
 */
package com.ss.android.essay.base.pm.adapter;

import android.view.View;

import com.ss.android.essay.base.pm.message.Message2;
import com.ss.android.essay.base.profile.ui.OtherHomePageActivity;
import com.ss.android.essay.base.profile.ui.ProfileActivity;

class AvatarClickListener implements View.OnClickListener {
    final PmViewHolder holder;

    AvatarClickListener(PmViewHolder pmViewHolder) {
        this.holder = pmViewHolder;
    }

    @Override
    public void onClick(View view) {
        if (this.holder.message.isSelf()) {
            ProfileActivity.launch(this.holder.itemView.getContext());
            return;
        }
        Message2.Sender conversation = this.holder.message.getConversation();
        // The sender's id, name and avatar are passed on so the page can show them, with an empty
        // string as the last argument.
        OtherHomePageActivity.start(this.holder.itemView.getContext(), conversation.userId, conversation.name, conversation.avatarUrl, "");
    }
}
