/*
 * Receives the chosen position from the more-actions dialog. Position -7 downloads media and stops
 * there. Every other position, including -2, which first logs a fav event, is passed to the
 * holder's share manager when one exists.
 */
package com.ss.android.essay.base.feed.adapter.multipart;

import android.app.Activity;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.download.MediaDownloader;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.feed.data.VideoInfo;
import com.ss.android.essay.base.share.base.ui.MoreActionDialog;

class MoreActionListener implements MoreActionDialog.ActionListener
{
	final EssayViewHolder holder;
	final Essay essay;
	final FeedItem feedItem;

	MoreActionListener(EssayViewHolder holder, Essay essay, FeedItem item)
	{
		this.holder = holder;
		this.essay = essay;
		this.feedItem = item;
	}

    @Override
    public void onActionSelected(DialogInterface dialog, int position) {
        // save picture / video
        if (-7 == position) {
            // Whether a video or an image is saved depends on the holder's essay from the last
            // bind; a video essay downloads its 720p video info.
            if (this.holder.essay.isVideo) {
                VideoInfo video720 = this.holder.essay.video720p;
                MediaDownloader.downloadVideo(holder.context, video720);
            } else {
                EventLogger.onEvent(this.holder.context, this.holder.pageName, "pic_download_button");
                // The context is cast to Activity for the downloader, so the holder must hold an
                // Activity context on this path.
                MediaDownloader downloader = new MediaDownloader((Activity) this.holder.context);
                if (this.holder.essay.isGif) {
                    // File names are the current time in milliseconds plus an extension, so a gif
                    // saved at time 12345 ms is named 12345.gif.
                    downloader.downloadGif(essay.largeImage,
                            System.currentTimeMillis() + ".gif");
                } else {
                    downloader.downloadImage(essay.largeImage,
                            System.currentTimeMillis() + ".jpg");
                }
            }
            // Returning here keeps the download choice from reaching the share manager.
            return;
        }
        if (-2 == position) {
            EventLogger.onEvent(this.holder.context, this.holder.pageName, "fav");
        }
        // With no share manager, a non-download choice has no effect beyond the fav log.
        if (holder.shareManager != null) {
            holder.shareManager.onActionSelected(feedItem, position);
        }
    }
}
