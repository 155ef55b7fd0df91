/*
 * Catches the back key in dispatchKeyEvent and turns each press into one onHide call, so the
 * listener decides how full screen ends.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * Frame that holds a video shown full screen. While it has focus, the back key asks the listener
 * to leave full screen instead of leaving the screen.
 */
public class FullscreenVideoFrame extends FrameLayout {

    public interface OnHideListener {
        void onHide();
    }

    private OnHideListener listener;

    public FullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focusable in touch mode too, since key events reach only a focused view tree.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setListener(OnHideListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both down and up so nothing else sees back, and onHide runs on up only; without
        // a listener, back passes on as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                listener.onHide();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
