/*
 * Holds one conversation row's views and fills them from a Conversation. initViews must run once
 * on a newly inflated view before bindSession, which can then run many times as the row is reused.
 * The avatar goes through the AvatarLoader shared by the adapter. recycle releases the session and
 * cancels that avatar's display when the row is scrapped.
 */
package com.ss.android.essay.base.pm.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.essay.base.pm.message.Conversation;
import com.ss.android.newmedia.AvatarLoader;

public class SessionViewHolder {

    private Context context;
    private Conversation session;
    private ImageView avatarView;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;
    private AvatarLoader imageLoader;
    private TextView badgeView;

    public SessionViewHolder(Context context, AvatarLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public Conversation getSession() {
        return session;
    }

    public void initViews(View view) {
        this.avatarView = (ImageView) view.findViewById(R.id.pm_session_avatar);
        this.titleView = (TextView) view.findViewById(R.id.pm_session_title);
        this.contentView = (TextView) view.findViewById(R.id.pm_session_content);
        this.timeView = (TextView) view.findViewById(R.id.pm_session_time);
        this.badgeView = (TextView) view.findViewById(R.id.pm_session_badge);
        // The night filter is set only when the views are first found, so it reflects night mode
        // at inflation time.
        if (AppData.initAdSdkIfNeeded().isNightMode()) {
            avatarView.setColorFilter(AppData.getNightColorFilter());
        }
    }

    public void bindSession(Conversation session) {
        this.session = session;
        titleView.setText(session.getName());
        contentView.setText(session.getLastText());
        // The last time is scaled by 1000 in long arithmetic before formatting, so 1500 becomes
        // 1500000.
        this.timeView.setText(PrivateMessageManager.getInstance().formatTime(
                session.getLastTime() * 1000L));
        imageLoader.displayUrl(avatarView, session.getAvatarUrl());
        int unreadCount = session.getUnreadCount();
        // A count of zero or less hides the badge; INVISIBLE keeps the badge's space, so the row
        // layout does not shift.
        if (unreadCount > 0) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(String.valueOf(unreadCount));
        } else {
            badgeView.setVisibility(View.INVISIBLE);
        }
    }

    public void recycle() {
        session = null;
        imageLoader.cancelDisplay(avatarView);
    }
}
