package com.ss.android.essay.base.followfans.notice;

import android.os.Message;

import com.ss.android.essay.base.pm.manager.PrivateMessageManager;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and hands the unread count to the handler as arg1 of message 1065, so
 * the UI work runs on the handler's thread.
 */
class BadgeTask extends TimerTask {
    final NotifyTimer owner;

    BadgeTask(NotifyTimer notifyTimer)
    {
        super();
        owner = notifyTimer;
    }

    @Override
    public void run() {
        if (owner.session != null && owner.session.isLogin()) {
            int unreadCount = PrivateMessageManager.getInstance().getUnreadCount();
            Message message = owner.handler.obtainMessage(1065);
            message.arg1 = unreadCount;
            owner.handler.sendMessage(message);
        }
    }
}
