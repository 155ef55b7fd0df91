/*
 * Only forwards to ApiThread's no-argument and lowPriority constructors, so naming and priority
 * defaults come from there.
 */
package com.ss.android.common;

/**
 * Base of the background jobs that are not API requests; the threading is ApiThread's.
 */
public abstract class BackgroundTask extends ApiThread {

    public BackgroundTask() {
        super();
    }

    public BackgroundTask(boolean lowPriority) {
        super(lowPriority);
    }
}
