package com.ss.android.essay.base.message;

import com.ss.android.essay.base.pm.task.ResultCallback;
import com.ss.android.essay.base.pm.task.TaskResult;

/**
 * Refreshes the session list when a PM task finishes.
 */
class SessionStateListener implements ResultCallback {

    final MessageTabFragment fragment;

    SessionStateListener(MessageTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(TaskResult result) {
        // Only successful results, code 0, on an active fragment trigger a refresh.
        if (fragment.isActive() && result.code == 0) {
            fragment.refreshList();
        }
    }
}
