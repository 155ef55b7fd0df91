/*
 * Runs one publish task at a time and fans its results out to registered listeners. start builds a
 * new PublishSender, asks the factory for a task, attaches the shared ListenerAdapter and executes
 * the task. The task's events come back through dispatchError and dispatchFinished. cancel reaches
 * the task only after a start that produced one.
 */
package com.ss.android.essay.lib.publish;

import android.content.Context;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

public class PublishManager {

    public interface ManagerListener {
        public void onError(final String msg, final Message data);

        public void onFinished();
    }

    private static PublishManager instance;

    private final PublishTaskFactory factory;

    private PublishSender sender;

    private PublishTask task;

    private ManagerListener adapter = new ListenerAdapter(this);
    private final Set<ManagerListener> listeners = new HashSet<ManagerListener>();

    /**
     * Set only by start, so it stays true after the task has finished or failed.
     */
    private boolean running = false;

    private PublishManager(final PublishTaskFactory factory) {
        this.factory = factory;
    }

    /**
     * The factory from the first call is kept; factories passed in later calls are ignored.
     */
    public static synchronized PublishManager getInstance(final PublishTaskFactory factory) {
        if (PublishManager.instance == null) {
            PublishManager.instance = new PublishManager(factory);
        }
        return PublishManager.instance;
    }

    final void dispatchError(final String msg, final Message data) {
        for (ManagerListener l : listeners) {
            l.onError(msg, data);
        }
    }

    final void dispatchFinished() {
        for (ManagerListener l : listeners) {
            l.onFinished();
        }
    }

    public void cancel() {
        if (running) {
            task.cancel();
        }
    }

    public void addListener(final ManagerListener l) {
        listeners.add(l);
    }

    /**
     * A null sender is ignored, and the next start replaces this sender with a new one.
     */
    public void setSender(final PublishSender sender) {
        if (sender != null) {
            this.sender = sender;
        }
    }

    public boolean start(final Context context) {
        running = false;
        if (factory != null) {
            sender = new PublishSender(context);
            task = factory.create(context, sender);
            if (task != null) {
                task.setListener(adapter);
                running = true;
                task.execute();
            }
        }
        return running;
    }

    public void removeListener(final ManagerListener l) {
        listeners.remove(l);
    }
}
