/*
 * Click handler for the edit toolbar's cancel button: it logs the cancel event, then leaves edit
 * mode through onDeleteFinished.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;

class CancelEditClickListener implements View.OnClickListener {

    final ProfileEssayListFragment owner;

    CancelEditClickListener(ProfileEssayListFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        EventLogger.onEvent(owner.getActivity(), "enter_my_post", "delete_cancel");
        owner.onDeleteFinished();
    }
}
