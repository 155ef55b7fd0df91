/*
 * Gesture listener for the preview that toggles the fragment's bars on a confirmed single tap.
 */
package com.ss.android.essay.base.publish.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {


    final MediaPreviewFragment presenter;


    TapGestureListener(final MediaPreviewFragment presenter) {
        this.presenter = presenter;
    }


    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {
        presenter.toggleBars();
        // Returning true marks the tap handled.
        return true;
    }


}
