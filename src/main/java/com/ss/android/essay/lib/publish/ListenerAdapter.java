/*
 * Forwards a task's error and finish events to PublishManager, which passes each one on to every
 * listener it has registered.
 */
package com.ss.android.essay.lib.publish;

import android.os.Message;

class ListenerAdapter implements PublishManager.ManagerListener {

    final PublishManager manager;

    ListenerAdapter(final PublishManager manager) {
        this.manager = manager;
    }

    @Override
    public void onError(final String msg, final Message data) {
        manager.dispatchError(msg, data);
    }

    @Override
    public void onFinished() {
        manager.dispatchFinished();
    }
}
