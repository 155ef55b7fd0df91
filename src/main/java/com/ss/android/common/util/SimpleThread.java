/*
 * Gives ApiThread a parameterless public base for worker threads that need nothing more.
 */
package com.ss.android.common.util;

import com.ss.android.common.ApiThread;

/**
 * Base of the plain one-off worker threads; the threading is ApiThread's.
 */
public abstract class SimpleThread extends ApiThread {

    public SimpleThread() {
        super();
    }
}
