/*
 * Forwards to ApiThread's constructors that take no argument, a name, or a name with the
 * lowPriority flag.
 */
package com.ss.android.common;

/**
 * Base of the query threads; the threading is ApiThread's.
 */
public abstract class BaseThread extends ApiThread {

    public BaseThread() {
        super();
    }

    public BaseThread(String name) {
        super(name);
    }

    public BaseThread(String name, boolean lowPriority) {
        super(name, lowPriority);
    }
}
