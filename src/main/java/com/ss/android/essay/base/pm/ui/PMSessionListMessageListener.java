/*
 * Result callback for the conversation list. It redraws the list after each result with code 0,
 * and ignores failed results and any result that arrives once the fragment's view is gone.
 */
package com.ss.android.essay.base.pm.ui;

import com.ss.android.essay.base.pm.task.ResultCallback;
import com.ss.android.essay.base.pm.task.TaskResult;

class PMSessionListMessageListener implements ResultCallback {
    final PMSessionListFragment listener;

    PMSessionListMessageListener(PMSessionListFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(TaskResult result) {
        if (!listener.isViewValid()) return;
        boolean noException = result.code == 0;
        if (noException) {
            listener.refreshList();
        }
    }
}
