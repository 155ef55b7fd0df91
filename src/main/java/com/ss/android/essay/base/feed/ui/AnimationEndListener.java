/*
 * Animation listener that acts only when an animation ends, by posting the fragment's
 * hideNotifyTask on emptyNotifyView to run delayMillis later.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final BaseFeedFragment feedFragment;
    final long delayMillis;

    AnimationEndListener(BaseFeedFragment fragment, long delayMillis) {
        this.feedFragment = fragment;
        this.delayMillis = delayMillis;
    }

    @Override
    public void onAnimationStart(Animation arg0) {
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        // The delay counts from the end of the animation, because the task is posted only here.
        feedFragment.emptyNotifyView.postDelayed(feedFragment.hideNotifyTask, delayMillis);
    }
}
