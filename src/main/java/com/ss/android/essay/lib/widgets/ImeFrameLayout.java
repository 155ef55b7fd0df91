/*
 * Frame layout that turns back presses and its own height changes into keyboard events for one
 * listener. The back key is caught before the input method sees it: the first down is tracked, and
 * the matching up posts an ImeBackRunnable. While a listener is set, each size change posts an
 * ImeResizeRunnable that decides whether the keyboard was shown or hidden. Both go through a
 * WeakHandler, so listener calls happen after the current key or layout pass; no messages are
 * handled, only posted runnables.
 */
package com.ss.android.essay.lib.widgets;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.WeakHandler;

public class ImeFrameLayout extends FrameLayout implements WeakHandler.HandlerCallback {

    public interface OnImeEventListener {
        public void onImeShown();
        public void onImeHidden();
        public void onImeBackPressed();
    }

    private WeakHandler handler = new WeakHandler(this);
    OnImeEventListener listener;

    public ImeFrameLayout(Context context) {
        super(context);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Full display height, read by ImeResizeRunnable to tell when the layout is back to near full
     * height.
     */
    final int getWindowHeight() {
        return ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay().getHeight();
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        boolean result;

        if (Logger.debug()) {
            Logger.d("ImeFrameLayout", "dispatchKeyEventPreIme(" + event + ")");
        }
        // Only an unrepeated down and a tracked, uncancelled up are consumed, even when no
        // listener is set. Repeats, other keys and the case with no dispatcher state go to the
        // superclass.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            KeyEvent.DispatcherState kds = getKeyDispatcherState();
            if (kds != null) {
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getRepeatCount() == 0) {
                    // Tracking the down is what makes isTracking true for the matching up.
                    kds.startTracking(event, this);
                    result = true;
                    return result;
                }
                else if (event.getAction() == KeyEvent.ACTION_UP &&
                        !event.isCanceled() &&
                        kds.isTracking(event)) {
                    handler.post(new ImeBackRunnable(this));
                    result = true;
                    return result;
                }
            }
        }
        result = super.dispatchKeyEventPreIme(event);
        return result;
    }

    @Override
    public void handleMsg(Message m) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Logger.debug()) {
            Logger.d("ImeFrameLayout", String.format("h-oldh=%d,     " +
                    "(w=%d, h=%d, oldw=%d, oldh=%d)",  h-oldh, w, h, oldw, oldh));
        }
        // A runnable is posted only while a listener is set; it checks the listener again when it
        // runs, since the listener may change in between.
        if (listener != null) {
            handler.post(new ImeResizeRunnable(this, oldh, h));
        }
    }

    public void setOnImeEventListener(OnImeEventListener listener) {
        this.listener = listener;
    }

}
