/*
 * Turns every touch event on the view into performClick and returns true, so the view handles no
 * touch itself.
 */
package com.ss.android.essay.media;

import android.view.MotionEvent;
import android.view.View;

class MediaMakerTouchListener implements View.OnTouchListener {
    final MediaMakerActivity activity;

    MediaMakerTouchListener(MediaMakerActivity mediamakeractivity) {
        this.activity = mediamakeractivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent) {
        view.performClick();
        return true;
    }
}
