package com.ss.android.essay.base.followfans.notice;

import android.content.Context;
import android.os.Handler;

import com.ss.android.essay.base.app.AppData;
import com.ss.android.sdk.app.SpipeDataManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs two repeating tasks on one Timer thread: a poll after 100 ms at the configured interval,
 * and a badge check every 60 s. Calling start again adds nothing while both tasks exist.
 */
public class NotifyTimer {
    private TimerTask timeoutTask = null;
    private TimerTask pollTask = null;
    private TimerTask badgeTask = null;

    private Timer timer = null;
    volatile int count = 0;

    WeakReference<Context> contextRef;
    Handler handler;
    SpipeDataManager session;
    private String tag;
    private SocialData socialData;

    public NotifyTimer(Context context, Handler handler, SpipeDataManager session, SocialData data, String tag) {
        this.contextRef = new WeakReference<>(context);
        this.handler = handler;
        this.session = session;
        this.socialData = data;
        this.tag = tag;
    }

    /**
     * Fields are nulled so the next scheduleTasks builds new tasks, since a TimerTask can be
     * scheduled only once.
     */
    private void cancelTasks() {
        if (this.timeoutTask != null) {
            this.timeoutTask.cancel();
            this.timeoutTask = null;
        }

        if (this.pollTask != null) {
            this.pollTask.cancel();
            this.pollTask = null;
        }

        if (this.badgeTask != null) {
            this.badgeTask.cancel();
            this.badgeTask = null;
        }
    }

    private void scheduleTasks() {
        try {
            if (this.pollTask == null) {
                this.pollTask = new PollTask(this);
                this.timer.schedule(this.pollTask, 100L, AppData.initAdSdkIfNeeded().getNotificationCheckInterval());
            }

            if (this.badgeTask == null) {
                this.badgeTask = new BadgeTask(this);
                this.timer.schedule(this.badgeTask, 100L, 60000L);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Listeners fire only when the fans count actually changes.
     */
    public void setNoticeCount(FollowNotice notice, int count) {
        if (notice.newFansCount != count) {
            notice.newFansCount = count;
            notice.notifyListeners();
        }

    }

    public void updateNotice(int followCount, int fansCount, int followingCount, FollowNotice notice) {
        this.socialData.setFansCount(fansCount);
        this.socialData.setFollowCount(followingCount);
        // A new-follow count larger than the following count is dropped. Example: 5 new against 3
        // following leaves newFollowCount 0 and clears it with a notification.
        if (followCount > followingCount) {
            followCount = 0;
            notice.newFollowCount = 0;
            this.socialData.clearNewFollow(true);
        }

        notice.newFollowCount = followCount;
        // A count that falls to 0 within bounds sends no notification.
        if (followCount > 0) {
            notice.notifyListeners();
        }

    }

    public void start() {
        if (this.timer == null) {
            // count goes up once per new Timer, so each restart after stop gets a distinct thread
            // name.
            this.timer = new Timer("Notification timer-" + this.tag + "-" + this.count);
            ++this.count;
        }

        this.scheduleTasks();
    }

    public void stop() {
        this.cancelTasks();
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }
}
