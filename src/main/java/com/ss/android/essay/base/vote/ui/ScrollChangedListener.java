/*
 * Keeps the video player aligned with an essay card while the card's scroll view scrolls. On every
 * scroll change it asks the player found for the holder's context to sync its position.
 */
package com.ss.android.essay.base.vote.ui;

import android.view.ViewTreeObserver;

import com.ss.android.essay.base.video.VideoPlayController;

class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener {

    final VoteEssayAdapter.EssayItemHolder holder;
    ScrollChangedListener(VoteEssayAdapter.EssayItemHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onScrollChanged() {
        VideoPlayController playController = holder.getVideoPlayer();
        // When the context has no player, the scroll change is ignored.
        if (playController != null) {
            playController.syncPosition();
        }
    }

}
