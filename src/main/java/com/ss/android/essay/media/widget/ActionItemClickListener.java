/*
 * Turns clicks on the action row's buttons into state changes on the owning BGMListView and
 * reports them to its action listener.
 */
package com.ss.android.essay.media.widget;

import android.view.View;
import android.view.ViewParent;

import com.ss.android.essay.media.R;

/**
 * Clicks on the action item of BGMListView: local music asks the listener to pick a file,
 * the original-sound switch toggles, and the bgm switch turns background music off.
 */
class ActionItemClickListener implements View.OnClickListener {
    final BGMListView.ActionViewHolder holder;

    ActionItemClickListener(BGMListView.ActionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ViewParent parent = holder.itemView.getParent();
        // A detached holder has no list parent, so the click is ignored.
        if (!(parent instanceof BGMListView)) {
            return;
        }
        BGMListView listView = (BGMListView) parent;
        int id = v.getId();
        if (id == R.id.local_music) {
            if (listView.actionListener != null) {
                listView.actionListener.onLocalMusicRequested();
            }
        } else if (id == R.id.original_swither) {
            // The new state is set before it is reported, so the listener reads the toggled value.
            listView.setOriginalSoundOn(!listView.originalSoundOn);
            if (listView.actionListener != null) {
                listView.actionListener.onOriginalSoundToggled(listView.originalSoundOn);
            }
        } else if (id == R.id.bgm_swither) {
            // With no track selected the bgm switch does nothing.
            if (listView.selectedPos == -1) {
                return;
            }
            listView.clearSelectedState();
            listView.setBgmState(listView.videoDuration, listView.originalSoundOn, -1, 0, null);
            if (listView.actionListener != null) {
                // A null path and position -1 tell the listener that no track is selected.
                listView.actionListener.onBgmSelected(null, 0, -1);
            }
        }
    }
}
