/*
 * Adds nothing to ApiThread. Each constructor passes straight to the matching one there, so the
 * name defaults and the priority mapping are ApiThread's.
 */
package com.ss.android.common;

/**
 * Base of the API request threads; the threading is ApiThread's.
 */
public abstract class AbsApiThread extends ApiThread {

    public AbsApiThread() {
        super();
    }

    public AbsApiThread(boolean lowPriority) {
        super(lowPriority);
    }

    public AbsApiThread(String name) {
        super(name);
    }

    public AbsApiThread(Priority priority) {
        super(priority);
    }

    public AbsApiThread(String name, Priority priority) {
        super(name, priority);
    }
}
