/*
 * Declares calls between the app and its push channels and carries no behavior itself. Most take a
 * Context, and those that take a messageType act on one channel; enablePush takes no type while
 * disablePush does. Tokens can arrive through onDeviceIdReady, together with the channel's type,
 * or through a DeviceTokenListener set here.
 */
package com.ss.android.common.push;

import android.content.Context;
import android.content.Intent;

import com.ss.android.common.ISuicidal;

import java.util.Map;

/**
 * The app side of the push channels (one per messageType): turning them on and off, tagging the
 * device, and taking their messages and tokens.
 */
public interface MessageAppAdapter {
    String parseMessage(Intent intent);

    void enablePush(Context context);

    void disablePush(Context context, int messageType);

    void onConfigUpdate(Context context, int appId, Object config);

    void setTags(Context context, int messageType, Map<String, Integer> keyValues);

    void setAlias(Context context, int messageType, boolean incremental);

    void setDeviceTokenListener(Context context, DeviceTokenListener deviceTokenListener);

    void handleAlarm(Context context, String alarmId);

    void onDeviceIdReady(Context context, String token, int messageType);

    void setSuicidal(ISuicidal suicidal);

    void registerFinalService();

    void enablePushType(Context context, int messageType);

    void registerPushApp(Context context, String messageFrom);

    void disablePushType(Context context, int messageType);

    void initPushType(Context context, int messageType);
}
