/*
 * Posted with a delay by DislikeGuideFeedFragment; it shows the dislike guide if the first-show
 * flag is still set and the fragment is visible, and clears the flag only when the guide actually
 * appeared.
 */
package com.ss.android.essay.base.feed.ui;

class ShowDislikeGuideRunnable implements Runnable {
    final DislikeGuideFeedFragment fragment;

    ShowDislikeGuideRunnable(DislikeGuideFeedFragment dislikeguidefeedfragment) {
        this.fragment = dislikeguidefeedfragment;
    }

    @Override
    public void run() {
        if (fragment.appManager.isFirstDislikeShow() && fragment.isVisibleToUser()) {
            if(fragment.showDislikeGuide()){
                fragment.appManager.setFirstDislikeShow(false);
            }
        }
    }
}
