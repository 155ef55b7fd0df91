/*
 * Operations the app calls on the push side: registering the app's PushAppInfo, creating or
 * initialising message data, telling the check scheduler about start and pause, and binding to the
 * notify service.
 */
package com.ss.android.common;

import android.content.Context;

import com.ss.android.common.app.PushAppInfo;

/**
 * The push process's side: the scheduler of message checks and the binding to the notify
 * service.
 */
public interface IMyPushAdapter {
    void bindToNotifyService();

    void createMessageData(MessageConfig config);

    void notifyScheduleOnPause(Context context);

    void notifyScheduleOnStart(Context context, int from);

    void registerApp(Context context, PushAppInfo appInfo);

    void tryInitMessageData(Context context);
}
