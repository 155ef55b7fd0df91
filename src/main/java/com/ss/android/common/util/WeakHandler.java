/*
 * Wraps Handler so a pending message reaches its owner only while the owner is still reachable.
 * The handler keeps just a weak reference and looks it up anew for every delivered message.
 */
package com.ss.android.common.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its owner weakly and hands each Message to the owner's handleMsg. Once the
 * owner is collected, messages are dropped, so a pending message never keeps a screen alive.
 */
public class WeakHandler extends Handler {

    /**
     * The owner side of a WeakHandler.
     */
    public interface HandlerCallback {
        void handleMsg(Message msg);
    }

    private final WeakReference<HandlerCallback> owner;

    /**
     * Binds to the calling thread's looper.
     */
    public WeakHandler(HandlerCallback callback) {
        super();
        // The caller must keep its own strong reference to callback; otherwise it may be collected
        // and every message dropped.
        owner = new WeakReference<HandlerCallback>(callback);
    }

    public WeakHandler(Looper looper, HandlerCallback callback) {
        super(looper);
        owner = new WeakReference<HandlerCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerCallback callback = owner.get();
        // Messages for a collected owner are discarded silently; nothing is kept for later.
        if (callback != null && msg != null) {
            callback.handleMsg(msg);
        }
    }
}
