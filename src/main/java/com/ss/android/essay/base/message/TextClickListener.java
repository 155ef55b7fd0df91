/*
 * Handles clicks on a row's text when both a callback and a bound item exist. For a plain-text
 * message it logs a more_actions event under my_message, then asks the callback to show actions
 * anchored on the text view. Any other message type opens a reply to its sender through
 * onReplyClick instead.
 */
package com.ss.android.essay.base.message;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.message.MessageAdapter.ViewHolder;

class TextClickListener implements View.OnClickListener{

    final ViewHolder holder;

    TextClickListener(ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (holder.callback != null
                && holder.item != null ) {
            if (holder.item.isPlainText()) {
                EventLogger.onEvent(holder.adapter.context, "more_actions", "my_message");
                holder.callback.onTextClick(holder.updateText, holder.item);
            } else {
                holder.callback.onReplyClick(holder.item.userId,
                                             holder.item.userName,
                                             holder.item.avatarUrl);
            }
        }
    }
}
