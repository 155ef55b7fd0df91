/*
 * Callback that receives a finished TaskResult.
 */
package com.ss.android.essay.base.pm.task;

public interface ResultCallback {

    void onResult(TaskResult result);
}
