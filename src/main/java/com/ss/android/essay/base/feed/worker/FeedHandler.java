/*
 * Bridges FeedLoadTask's worker thread to the main thread. The task posts a message, and this
 * handler checks its code and payload and calls the callback if it is still reachable.
 */
package com.ss.android.essay.base.feed.worker;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Hands FeedLoadTask answers (what 10 success, 11 failure, obj the request) to a weakly held
 * callback on the main thread. Other messages are left alone, so the handler can also run posted
 * tasks.
 */
public class FeedHandler extends Handler {

    private final WeakReference<FeedActionCallback> callbackRef;

    public FeedHandler(FeedActionCallback callback, Context context) {
        // The main looper is used whatever thread builds the handler, so onDataLoaded always runs
        // on the UI thread.
        super(context.getMainLooper());
        callbackRef = new WeakReference<FeedActionCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        FeedActionCallback callback = callbackRef.get();
        // Checking the type of obj keeps stray messages with the same codes from reaching the
        // callback.
        if (callback != null && (msg.what == 10 || msg.what == 11) && msg.obj instanceof FeedRequest) {
            callback.onDataLoaded(msg.what == 10, (FeedRequest) msg.obj);
        }
    }
}
