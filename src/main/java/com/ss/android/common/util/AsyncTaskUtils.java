/*
 * Starts an AsyncTask with its parameters on the pool executor that AsyncTask provides, rather
 * than through execute().
 */
package com.ss.android.common.util;

import android.os.AsyncTask;

public class AsyncTaskUtils {

    /**
     * Runs the task on the shared thread pool, so that it does not wait behind other tasks.
     */
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
