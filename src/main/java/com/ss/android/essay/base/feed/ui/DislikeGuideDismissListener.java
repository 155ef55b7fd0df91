/*
 * Closes the dislike guide popup when its content view is tapped, checking isShowing first so an
 * already closed popup is left alone.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

class DislikeGuideDismissListener implements android.view.View.OnClickListener {
    final DislikeGuideFeedFragment fragment;

    DislikeGuideDismissListener(DislikeGuideFeedFragment dislikeguidefeedfragment) {
        this.fragment = dislikeguidefeedfragment;
    }

    @Override
    public void onClick(View v){
        if (fragment.dislikePopup.isShowing()){
            fragment.dislikePopup.dismiss();
        }
    }
}
