/*
 * Receives the video player's download click and saves the owner's current essay's large image as
 * a GIF or JPEG, named after the current time in milliseconds. It then logs a download event under
 * the owner's category when that is not empty. With no essay bound, nothing happens.
 */
package com.ss.android.essay.base.detail.comment;

import android.app.Activity;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.download.MediaDownloader;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.video.VideoPlayController;

class VideoDownloadCallback implements VideoPlayController.DownloadListener2 {

  final DetailVideoHolder owner;

  VideoDownloadCallback(DetailVideoHolder owner) {
    this.owner = owner;
  }

  @Override
  public void onDownloadClick() {
    if (owner.essay != null) {
      Essay essay = owner.essay;
      // The owner's context must be an Activity, since it is cast for MediaDownloader.
      MediaDownloader downloader = new MediaDownloader((Activity) owner.context);
      if (essay.isGif) {
        downloader.downloadGif(essay.largeImage, System.currentTimeMillis() + ".gif");
      } else {
        downloader.downloadImage(essay.largeImage, System.currentTimeMillis() + ".jpg");
      }

      if (!StringUtils.isEmpty(owner.category)) {
        EventLogger.onEvent(owner.context, owner.category, "pic_download_button");
      }
    }
  }
}
