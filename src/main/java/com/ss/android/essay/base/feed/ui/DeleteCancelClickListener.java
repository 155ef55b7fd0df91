/*
 * Handles the cancel button of the favorites edit toolbar: it logs a cancel event under
 * "enter_fav" and asks the owning fragment to leave edit mode.
 */
package com.ss.android.essay.base.feed.ui;

import android.view.View;

import com.ss.android.common.event.EventLogger;

class DeleteCancelClickListener implements View.OnClickListener {
    final FavoriteEssayBaseFragment fragment;

    DeleteCancelClickListener(FavoriteEssayBaseFragment favoriteEssayBaseFragment) {
        this.fragment = favoriteEssayBaseFragment;
    }

    @Override
    public void onClick(View v) {
        EventLogger.onEvent(fragment.getActivity(), "enter_fav", "delete_cancel");
        // onDeleteFinished does nothing unless edit mode is on, so a click outside edit mode only
        // logs.
        fragment.onDeleteFinished();
    }
}
