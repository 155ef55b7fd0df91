/*
 * Wraps background work together with a name and a Priority. Subclasses override run(), or the
 * public constructor that takes a Runnable hands the work in. Every constructor funnels into the
 * private one, which fills in the defaults. Each call to start() spawns a new Thread, sets the
 * Android thread priority from inside that thread, and then calls run() on it. Calling run()
 * directly instead executes the work on the caller's thread at the caller's priority.
 */
package com.ss.android.common;

import android.os.Process;

import org.json.JSONObject;

/**
 * A named piece of background work. Subclasses put the work in run(), or a Runnable is handed
 * in; start() runs it once on a fresh thread carrying the name, at a thread priority that
 * follows the Priority (LOW runs at background priority).
 */
public class ApiThread implements Runnable {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private final Runnable task;
    private final String name;
    private final Priority priority;

    public ApiThread() {
        this(null, null, Priority.NORMAL);
    }

    public ApiThread(String name) {
        this(null, name, Priority.NORMAL);
    }

    public ApiThread(Priority priority) {
        this(null, null, priority);
    }

    public ApiThread(String name, Priority priority) {
        this(null, name, priority);
    }

    /**
     * lowPriority true runs the work at Priority.LOW.
     */
    public ApiThread(boolean lowPriority) {
        this(null, null, lowPriority ? Priority.LOW : Priority.NORMAL);
    }

    public ApiThread(String name, boolean lowPriority) {
        this(null, name, lowPriority ? Priority.LOW : Priority.NORMAL);
    }

    public ApiThread(Runnable task, String name, boolean lowPriority) {
        this(task, name, lowPriority ? Priority.LOW : Priority.NORMAL);
    }

    private ApiThread(Runnable task, String name, Priority priority) {
        this.task = task;
        // A null name falls back to the runtime class's simple name and a null priority falls back
        // to NORMAL, so start() never switches on null.
        this.name = name != null ? name : getClass().getSimpleName();
        this.priority = priority != null ? priority : Priority.NORMAL;
    }

    /**
     * Runs the handed-in Runnable, if any; subclasses override this with their work.
     */
    @Override
    public void run() {
        if (task != null) {
            task.run();
        }
    }

    /**
     * The success check of ResponseUtils, for the request threads to call as their own.
     */
    public static boolean isApiSuccess(JSONObject json) {
        return ResponseUtils.isSuccess(json);
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Process.setThreadPriority without a thread id applies to the calling thread,
                // which is why it runs here inside the new thread rather than in start(). With the
                // platform constants, LOW maps to 10 (background) and HIGH to 0 + -1 = -1,
                // slightly more favourable than the default.
                int threadPriority;
                switch (priority) {
                    case LOW:
                        threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
                        break;
                    case HIGH:
                        threadPriority = Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_MORE_FAVORABLE;
                        break;
                    default:
                        threadPriority = Process.THREAD_PRIORITY_DEFAULT;
                        break;
                }
                Process.setThreadPriority(threadPriority);
                ApiThread.this.run();
            }
        }, name).start();
    }
}
