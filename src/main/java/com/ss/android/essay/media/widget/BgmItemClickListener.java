/*
 * Selects a tapped track in the owning BGMListView and reports its local path, or starts a
 * download when the track is not on the device yet.
 */
package com.ss.android.essay.media.widget;

import android.view.View;
import android.view.ViewParent;

import com.ss.android.essay.media.music.MusicItem;

/**
 * Clicks on a track of BGMListView. A bundled or downloaded track is selected and reported; any
 * other starts downloading, and its progress arrives by broadcast.
 */
class BgmItemClickListener implements View.OnClickListener {
    final BGMListView.BgmItemViewHolder holder;

    BgmItemClickListener(BGMListView.BgmItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        ViewParent parent = holder.itemView.getParent();
        int position = holder.getPosition();
        // Position 0 and negative positions are ignored.
        if (!(parent instanceof BGMListView) || position <= 0) {
            return;
        }
        BGMListView listView = (BGMListView) parent;
        MusicItem item = listView.bgmList.get(position);
        // A negative musicId marks a track that needs no download.
        if (item.musicId < 0 || listView.bgmDownloader.isDownloaded(item)) {
            // Tapping the selected track again keeps its state and sends nothing.
            if (position == listView.selectedPos) {
                return;
            }
            listView.clearSelectedState();
            listView.selectedPos = position;
            // A newly selected track always plays from its start.
            listView.startTime = 0;
            listView.bgmPath = listView.bgmDownloader.getLocalPath(item);
            holder.titleView.setSelected(true);
            if (listView.actionListener != null) {
                listView.actionListener.onBgmSelected(listView.bgmPath, 0, position);
            }
        } else if (!listView.bgmDownloader.isDownloading(item)) {
            // Taps during a download are ignored; finishing the download does not select the
            // track.
            listView.bgmDownloader.downloadItem(item, null, false);
        }
    }
}
