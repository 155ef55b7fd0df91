package com.ss.android.essay.base.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.ApiThread;
import com.ss.android.common.util.ListenerList;

/**
 * Keeps one unread counter up to date. refresh runs the subclass's request on a worker thread and
 * hands the answer back on the main thread, where the listeners hear the new count. The request
 * parameter (for example the time the list was last read) lives in the subclass.
 */
public abstract class UpdateCounterHelper {

    /**
     * One request: data is the parameter it is sent with, extra the answer, count the error code.
     */
    public static class CounterResult {
        public Object data;
        public Object extra;
        public int count;
    }

    public interface CounterListener {
        void onCountChanged(int count);

        boolean isActive();
    }

    protected final Context context;
    protected int total;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ListenerList<CounterListener> listeners = new ListenerList<CounterListener>();
    private boolean paramRestored;
    private boolean loading;
    /** Raised by markAllRead, so an answer to an older request is dropped. */
    private int readSerial;

    protected UpdateCounterHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    protected abstract boolean canRequest();

    /** Takes a new parameter; returns whether it was taken. */
    protected abstract boolean prepareParam(Object param);

    /** Sets the parameter the counter starts from. */
    protected abstract void restoreParam(Object param);

    protected abstract void fillRequest(CounterResult result);

    /** Runs on the worker thread. */
    protected abstract boolean doRequest(CounterResult result);

    protected abstract void onLoadResult(boolean success, int errorCode, Object result);

    public abstract int getLastCount();

    public int getCount() {
        return total;
    }

    public void addListener(CounterListener listener) {
        listeners.add(listener);
    }

    public void refresh() {
        if (!paramRestored) {
            // Counting starts from the beginning until the list is first read.
            paramRestored = true;
            restoreParam(Long.valueOf(0L));
        }
        if (loading || !canRequest()) {
            return;
        }
        loading = true;
        final int serial = readSerial;
        final CounterResult result = new CounterResult();
        fillRequest(result);
        new ApiThread(new Runnable() {
            @Override
            public void run() {
                final boolean success = doRequest(result);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (serial == readSerial) {
                            onLoadResult(success, result.count, result.extra);
                            notifyListeners();
                        }
                    }
                });
            }
        }, "UpdateCounter", true).start();
    }

    /**
     * The list has been read: the count drops to 0 and counting goes on from now.
     */
    public void markAllRead() {
        paramRestored = true;
        readSerial++;
        prepareParam(Long.valueOf(System.currentTimeMillis() / 1000));
        total = 0;
        notifyListeners();
    }

    private void notifyListeners() {
        for (CounterListener listener : listeners) {
            if (listener != null && listener.isActive()) {
                listener.onCountChanged(total);
            }
        }
    }
}
