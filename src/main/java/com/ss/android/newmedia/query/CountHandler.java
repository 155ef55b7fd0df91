/*
 * Turns handler messages into CountCallback calls on the handler's thread. Holding the callback
 * weakly lets it be collected while a query still runs, and any message that arrives after that is
 * dropped. errCode and reqId are fixed values: 1 and 0 on failure, 0 and 0 on success.
 */
package com.ss.android.newmedia.query;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Delivers NumberQueryThread results to a weakly held callback: what 1 is a failure, anything
 * else carries "tags" and "update_numbers".
 */
public class CountHandler extends Handler {
    private final WeakReference<CountCallback> ref;

    public CountHandler(CountCallback callback) {
        ref = new WeakReference<CountCallback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        CountCallback callback = ref.get();
        if (callback == null) {
            return;
        }
        if (msg.what == 1) {
            callback.onCountsUpdated(false, 1, 0, null, null);
        } else {
            Bundle data = msg.getData();
            // Both arrays are passed on as found in the bundle, and a missing key gives null.
            callback.onCountsUpdated(true, 0, 0, data.getStringArray("tags"), data.getIntArray("update_numbers"));
        }
    }
}
