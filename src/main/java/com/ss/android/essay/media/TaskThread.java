/*
 * Background handler thread that runs callbacks posted as messages, each message carrying a
 * callback and a payload. The handler is created on the first enqueue from this thread's looper,
 * so the thread must be started before then. Generic posts use message type 100, while enqueue
 * also accepts other types, delays and skipping of duplicates. The static helpers pack a task type
 * into the bits from 20 upward of an Integer and read it back.
 */
package com.ss.android.essay.media;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class TaskThread extends HandlerThread implements Handler.Callback {


    public interface TaskCallback {
        public void onResult(Object object);
    }

    private class TaskMessage {

        public TaskMessage(TaskCallback callback, Object object) {
            this.callback = callback;
            this.payload = object;
        }

        TaskCallback callback;
        Object payload;

    }

    private Handler handler;

    public TaskThread(String name) {
        super(name);
    }

    public static int extractTaskType(Object object) {
        // Example: encodeTaskType(3) gives 3 << 20 = 3145728, and shifting that right by 20 gives
        // 3 again; a non-Integer argument gives -1.
        return object instanceof Integer ? (Integer)object >> 20 : -1; //  第20位及之后为TaskType位的定义
    }

    public static Integer encodeTaskType(int type) {
        return type << 20;
    }

    // cancel all posted tasks (type 100)
    public void cancelAll() {
        if (handler != null)
            handler.removeMessages(100);
    }

    // cancel all messages of specific type
    public void cancelType(int type) {
        // removeMessages matches the message's what field, which enqueue sets to the type.
        if (handler != null)
            handler.removeMessages(type);
    }

    public void enqueue(int type, TaskCallback callback, Object payload, int delay, boolean ignoreIfExisting) {

        if (handler == null) {
            this.handler = new Handler(getLooper(), this);
        }

        // The duplicate check uses only the type, so any pending message of that type suppresses
        // the new one whatever its callback or payload.
        if (ignoreIfExisting && handler.hasMessages(type)) return;

        Message msg = handler.obtainMessage();
        msg.obj = new TaskMessage(callback, payload);
        msg.what = type;
        if (delay == 0) {
            handler.sendMessage(msg);
        } else {
            handler.sendMessageDelayed(msg, delay);
        }
    }

    public void post(TaskCallback callback, Object payload) {
        postDelayed(callback, payload, 0);
    }

    public void postDelayed(TaskCallback callback, Object payload, int delay) {
        enqueue(100, callback, payload, delay, false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.obj == null) {
            return false;
        }
        TaskMessage tmsg = (TaskMessage) msg.obj;
        // Only types 100 and up run their callback; a message with a lower type is still reported
        // as handled.
        if (msg.what >= 100) {
            tmsg.callback.onResult(tmsg.payload);
        }

        return true;
    }
}
