/*
 * Animation listener that, when the notify animation ends, posts the fragment's hideNotifyTask on
 * the empty-notify view to run two seconds later.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.animation.Animation;

class NotifyAnimationListener implements Animation.AnimationListener {
    final BaseFeedFragment feedFragment;

    NotifyAnimationListener(BaseFeedFragment fragment) {
        feedFragment = fragment;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        feedFragment.emptyNotifyView.postDelayed(feedFragment.hideNotifyTask, 2000L);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
