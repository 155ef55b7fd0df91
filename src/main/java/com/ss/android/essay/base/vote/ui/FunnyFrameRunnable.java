/*
 * Steps the funny icon through its day or night frame list, showing one frame every 100 ms on the
 * holder's handler, and stops after the last frame.
 */
package com.ss.android.essay.base.vote.ui;

import com.ss.android.essay.base.app.AppData;

class FunnyFrameRunnable implements Runnable {

    final VoteItemHolder holder;
    FunnyFrameRunnable(VoteItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        boolean isNightMode = AppData.initAdSdkIfNeeded().isNightMode();
        if (isNightMode) {
            holder.sexIcon.setImageResource(holder.funnyFramesNight[holder.funnyFrameIndex++]);
        } else {
            holder.sexIcon.setImageResource(holder.funnyFrames[holder.funnyFrameIndex++]);
        }
        // The end test uses the day list's length. Both lists hold 12 frames, so after frame 12
        // the index goes back to 0 in either mode.
        if (holder.funnyFrameIndex >= holder.funnyFrames.length) {
            holder.funnyFrameIndex = 0;
            holder.handler.removeCallbacks(this);
        } else {
            holder.handler.postDelayed(this, 100);
        }
    }

}
