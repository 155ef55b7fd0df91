package com.ss.android.essay.base.followfans.notice;

import android.content.Context;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.essay.base.followfans.request.FollowCountsTask;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and passes owner.count with the fetch. It skips the poll when logged
 * out, when the context was collected, or when offline.
 */
class PollTask extends TimerTask {
    final NotifyTimer owner;
    PollTask(NotifyTimer notifyTimer)
    {
        super();
        owner = notifyTimer;
    }

    @Override
    public void run() {
        if(owner.contextRef != null && owner.session != null && owner.session.isLogin()) {
            Context context = (Context) owner.contextRef.get();
            if (context != null && NetworkUtils.isNetworkAvailable(context)) {
                FollowCountsTask.fetchFollowCounts(owner.session.getUserId(), owner.handler, owner.count);
            }
        }
    }
}
