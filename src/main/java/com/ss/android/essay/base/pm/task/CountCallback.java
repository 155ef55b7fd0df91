/*
 * Callback that receives a single integer count.
 */
package com.ss.android.essay.base.pm.task;

public interface CountCallback {

    void onCount(int count);
}
