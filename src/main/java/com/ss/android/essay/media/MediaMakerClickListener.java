/*
 * Keeps the MediaMakerActivity it was created for and serves as a view click listener.
 */
package com.ss.android.essay.media;

import android.view.View;

class MediaMakerClickListener implements View.OnClickListener {
    final MediaMakerActivity activity;

    MediaMakerClickListener(MediaMakerActivity mediamakeractivity) {
        this.activity = mediamakeractivity;
    }

    @Override
    public void onClick(View view) {
    }
}
