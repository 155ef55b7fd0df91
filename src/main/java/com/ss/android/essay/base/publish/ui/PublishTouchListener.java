/*
 * Touch handler that, when a gesture ends or is cancelled, focuses the input field and shows the
 * keyboard if focus was granted.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.MotionEvent;
import android.view.View;

class PublishTouchListener implements android.view.View.OnTouchListener {


    final UgcPublishEssayActivity activity;


    PublishTouchListener(final UgcPublishEssayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        // Because of the short-circuit, requestFocus is attempted only for up and cancel events,
        // never for down or move.
        if ((MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)
                && activity.inputEditText.requestFocus()) {
            activity.showKeyboard();
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }


}
