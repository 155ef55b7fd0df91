/*
 * Base chat row holder: bindViews must be called once with the row view before bind, which sets
 * the message and position, shows or hides the send time and loads the sender avatar. The item
 * listener is held weakly, so every callback checks it for null first. onDelete marks the message
 * read through PrivateMessageManager and then reports the position; subclasses add their own views
 * and menu handling.
 */
package com.ss.android.essay.base.pm.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.essay.base.pm.message.Message2;

import java.lang.ref.WeakReference;

public class PmViewHolder {
    protected View itemView;
    protected WeakReference<PmItemListener> listener;
    protected Message2 message;
    protected int position;
    private SimpleDraweeView avatarView;
    private TextView sendTimeView;

    public void bind(Message2 message, boolean showTime, int position) {
        this.message = message;
        this.position = position;
        if (showTime) {
            this.sendTimeView.setVisibility(0);
            // createTime is in seconds; it is widened to long before multiplying by 1000 so the
            // millisecond value does not overflow int.
            this.sendTimeView.setText(PrivateMessageManager.getInstance().formatTime(((long) message.createTime) * 1000));
        } else {
            this.sendTimeView.setVisibility(8);
        }
        this.avatarView.setImageURI(Uri.parse(this.message.fromUser.avatarUrl));
    }

    public void bindViews(View view) {
        this.itemView = view;
        this.sendTimeView = (TextView) view.findViewById(R.id.send_time);
        this.avatarView = (SimpleDraweeView) view.findViewById(R.id.pm_avatar);
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
            this.avatarView.setColorFilter(AppData.getGrayColorFilter());
        }
        this.avatarView.setOnClickListener(new AvatarClickListener(this));
    }

    public Message2 getMessage() {
        return this.message;
    }

    protected void onDelete() {
        // The message is marked read before the list is told to remove the row.
        PrivateMessageManager.getInstance().markRead(this.message.messageId);
        if (this.listener != null) {
            PmItemListener pmItemListener = (PmItemListener) this.listener.get();
            if (pmItemListener != null) {
                pmItemListener.onItemDeleted(this.position);
            }
        }
    }

    /**
     * No-op here; PmImageViewHolder overrides it to close its open menu.
     */
    public void recycle() {
    }

    public void setListener(PmItemListener pmItemListener) {
        // A weak reference, so the holder does not keep the listener alive.
        this.listener = new WeakReference<>(pmItemListener);
    }

    protected void trackEvent(String event) {
        EventLogger.onEvent(this.itemView.getContext(), "chat", event);
    }
}
