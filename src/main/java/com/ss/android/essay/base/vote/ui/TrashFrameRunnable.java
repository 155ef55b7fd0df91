/*
 * Steps the unfunny icon through its day or night frame list, showing one frame every 80 ms on the
 * holder's handler, and stops after the last frame.
 */
package com.ss.android.essay.base.vote.ui;

import com.ss.android.essay.base.app.AppData;

class TrashFrameRunnable implements Runnable {

    final VoteItemHolder holder;
    TrashFrameRunnable(VoteItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        boolean isNightMode = AppData.initAdSdkIfNeeded().isNightMode();
        if (isNightMode) {
            holder.trashIcon.setImageResource(holder.trashFramesNight[holder.trashFrameIndex++]);
        } else {
            holder.trashIcon.setImageResource(holder.trashFrames[holder.trashFrameIndex++]);
        }
        // Both lists hold 10 frames, so the day list's length ends either mode, and resetting to 0
        // makes the next run start at the first frame.
        if (holder.trashFrameIndex >= holder.trashFrames.length) {
            holder.trashFrameIndex = 0;
            holder.handler.removeCallbacks(this);
        } else {
            holder.handler.postDelayed(this, 80);
        }
    }

}
