/*
 * Callers get the handler from getPushHandler and call init on it; since the shown method returns
 * null, every caller must check for null first.
 */
package com.ss.android.common.push;

import android.content.Context;

/**
 * Hands out the handler of the bundled push library, which must be set up before messages are
 * shown.
 */
public class PushHandlerProvider {

    public interface PushHandler {
        void init(Context context);
    }

    /**
     * This build bundles no push library, so there is no handler: always null.
     */
    public static PushHandler getPushHandler() {
        return null;
    }
}
