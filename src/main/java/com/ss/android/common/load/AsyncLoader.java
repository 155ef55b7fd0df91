/*
 * Coordinates a keyed work queue between callers, worker threads and the main thread under the
 * instance lock. loadData merges targets into a Task in the waiting map (newest last) or into the
 * running one, trims the queue and wakes workers. Each worker takes the newest waiting task, moves
 * it to running and calls the proxy outside the lock. It then posts deliver to the main thread,
 * which removes the task from running and passes a snapshot of its targets to onLoaded. Workers
 * are started by loadData until threadCount exist.
 */
package com.ss.android.common.load;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads values by key on a few background threads and hands them back on the main thread.
 *
 * Each request names a key, the parameter and extra the work needs, and a target (usually the
 * view waiting for it). Requests for a key already waiting or running join it, so the work runs
 * once and the result goes to all their targets together. The newest request runs first; when
 * more than maxTasks wait, the oldest is dropped. pause() holds back work not yet started,
 * resume() lets it go on, and stop() ends the loader: nothing more runs or is delivered.
 */
public class AsyncLoader<K, P, E, V, R> {

    /**
     * Does the work of the loader (on a background thread) and takes its results (on the main
     * thread), with all targets that asked for the key.
     */
    public interface LoaderProxy<K, P, E, V, R> {
        R doInBackground(K key, P param, E extra);

        void onLoaded(K key, P param, E extra, Collection<V> targets, R result);
    }

    private static final int DEFAULT_MAX_TASKS = 16;
    private static final int DEFAULT_THREADS = 2;

    private final class Task {
        final K key;
        final P param;
        final E extra;
        /**
         * Insertion-ordered set, so a target asking twice is kept once and targets are delivered
         * in the order they asked.
         */
        final Set<V> targets = new LinkedHashSet<V>();

        Task(K key, P param, E extra) {
            this.key = key;
            this.param = param;
            this.extra = extra;
        }
    }

    private final int maxTasks;
    private final int threadCount;
    private final LoaderProxy<K, P, E, V, R> proxy;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order doubles as age: the first key is the oldest request and the last key the
     * newest.
     */
    private final LinkedHashMap<K, Task> waiting = new LinkedHashMap<K, Task>();
    /**
     * A task stays here from the moment a worker takes it until deliver runs on the main thread,
     * so requests that arrive while the result is in flight still join it.
     */
    private final Map<K, Task> running = new HashMap<K, Task>();
    private final List<Thread> workers = new ArrayList<Thread>();
    private boolean paused;
    private boolean stopped;

    public AsyncLoader(LoaderProxy<K, P, E, V, R> proxy) {
        this(DEFAULT_MAX_TASKS, DEFAULT_THREADS, proxy);
    }

    public AsyncLoader(int maxTasks, int threadCount, LoaderProxy<K, P, E, V, R> proxy) {
        // Values below 1 are raised to 1; e.g. new AsyncLoader(0, 0, proxy) keeps one task and
        // uses one thread.
        this.maxTasks = Math.max(1, maxTasks);
        this.threadCount = Math.max(1, threadCount);
        this.proxy = proxy;
    }

    public synchronized void loadData(K key, P param, E extra, V target) {
        if (stopped || key == null) {
            return;
        }
        Task task = running.get(key);
        if (task != null) {
            task.targets.add(target);
            return;
        }
        // Removing and re-putting a waiting task moves it to the end, so asking again makes it the
        // newest; its first param and extra are kept.
        task = waiting.remove(key);
        if (task == null) {
            task = new Task(key, param, extra);
        }
        task.targets.add(target);
        waiting.put(key, task);
        // At most one entry can be over the limit here; e.g. with maxTasks 16, a 17th key drops
        // the oldest, whose targets never get onLoaded.
        if (waiting.size() > maxTasks) {
            Iterator<K> oldest = waiting.keySet().iterator();
            oldest.next();
            oldest.remove();
        }
        if (workers.size() < threadCount) {
            startWorker();
        }
        // Wakes workers blocked in work(); wait and notifyAll share the instance lock.
        notifyAll();
    }

    /**
     * Withdraws target from the key's request; a request that nobody waits for any more and has
     * not started is dropped.
     */
    public synchronized void cancel(K key, V target) {
        Task task = waiting.get(key);
        if (task != null) {
            // A task that is already running is not cut short; it still delivers, possibly with an
            // empty target list.
            task.targets.remove(target);
            if (task.targets.isEmpty()) {
                waiting.remove(key);
            }
            return;
        }
        task = running.get(key);
        if (task != null) {
            task.targets.remove(target);
        }
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    /**
     * Clearing running makes deliver ignore results already in flight, and notifyAll lets waiting
     * workers see stopped and exit.
     */
    public synchronized void stop() {
        stopped = true;
        waiting.clear();
        running.clear();
        notifyAll();
    }

    private void startWorker() {
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                work();
            }
        }, "AsyncLoader-" + workers.size());
        worker.setDaemon(true);
        workers.add(worker);
        worker.start();
    }

    private void work() {
        while (true) {
            final Task task;
            synchronized (this) {
                // Workers sleep while paused or idle. paused stops only new picks; a task already
                // taken still runs and delivers.
                while (!stopped && (paused || waiting.isEmpty())) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends this worker.
                        return;
                    }
                }
                if (stopped) {
                    return;
                }
                // Walking the keys to the last one finds the newest request, at the cost of one
                // pass over at most maxTasks keys.
                K newest = null;
                for (K key : waiting.keySet()) {
                    newest = key;
                }
                task = waiting.remove(newest);
                running.put(task.key, task);
            }
            R result = null;
            try {
                // Runs without the lock, so loadData and cancel are not blocked; a
                // RuntimeException is logged and null is delivered as the result.
                result = proxy.doInBackground(task.key, task.param, task.extra);
            } catch (RuntimeException e) {
                com.ss.android.common.util.Logger.w("AsyncLoader", "load failed for " + task.key + ": " + e);
            }
            final R loaded = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(task, loaded);
                }
            });
        }
    }

    private void deliver(Task task, R result) {
        List<V> targets;
        synchronized (this) {
            // Skipped after stop, or when running holds a different task for the key.
            if (stopped || running.get(task.key) != task) {
                return;
            }
            running.remove(task.key);
            // Targets are copied under the lock, so onLoaded runs without it and cancel cannot
            // change the list it walks.
            targets = new ArrayList<V>(task.targets);
        }
        proxy.onLoaded(task.key, task.param, task.extra, targets, result);
    }
}
