/*
 * Declares no methods; NONE is one shared anonymous instance to pass where no checker applies.
 */
package com.ss.android.common.update;

/**
 * The way the app learns about new versions of itself; NONE when it does not look.
 */
public interface UpdateChecker {
    UpdateChecker NONE = new UpdateChecker() {
    };
}
