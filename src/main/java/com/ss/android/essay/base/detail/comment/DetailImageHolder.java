/*
 * Shows an essay image on the detail screen, using SingleImageHolder for display and adding a
 * download button that is always visible. bind shows the image area only when the essay has images
 * and gives the button a DownloadClickListener for that essay. A click calls getGifInfo, which
 * saves the large image as a GIF or JPEG and logs a download event when an event tag was given.
 */
package com.ss.android.essay.base.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.MediaDownloader;
import com.ss.android.essay.base.feed.adapter.multipart.SingleImageHolder;
import com.ss.android.essay.base.feed.data.Essay;
import com.ss.android.essay.base.feed.data.FeedItem;

final class DetailImageHolder extends SingleImageHolder {

  /**
   * Kept for getGifInfo, which casts it to Activity for MediaDownloader, so it must be an
   * activity.
   */
  private final Context context3;
  private final String eventTag2;
  private final ImageView downloadButton;
  private final View imageLayout;

  public DetailImageHolder(Context context, View convertView, String eventTag, int feedbackDrawable,
      ColorFilter filter) {

    super(context, convertView, convertView.findViewById(R.id.image_crop_side),
        (ImageView) convertView.findViewById(R.id.gif_btn_play),
        (SimpleDraweeView) convertView.findViewById(R.id.image), eventTag, feedbackDrawable,
        filter);

    this.context3 = context;
    this.eventTag2 = eventTag;
    downloadButton = (ImageView) convertView.findViewById(R.id.image_download);
    downloadButton.setVisibility(View.VISIBLE);
    imageLayout = convertView.findViewById(R.id.list_item_image_layout);
  }

  void getGifInfo(Essay essay) {
    MediaDownloader downloader = new MediaDownloader((Activity) context3);

    if (essay.isGif) {
      // The file name is the current time in milliseconds plus the extension, so repeated
      // downloads get different names.
      downloader.downloadGif(essay.largeImage, System.currentTimeMillis() + ".gif");
    } else {
      downloader.downloadImage(essay.largeImage, System.currentTimeMillis() + ".jpg");
    }
    // The event is logged only when an event tag was given.
    if (!StringUtils.isEmpty(eventTag2)) {
      EventLogger.onEvent(context3, eventTag2, "pic_download_button");
    }
  }

  @Override
  public void bind(FeedItem data) {
    super.bind(data);

    // Hidden first, so a reused view with null data or with no images does not keep showing the
    // last essay's image area.
    imageLayout.setVisibility(View.GONE);
    if (data != null && data.essay != null) {
      Essay essay = data.essay;

      if (essay.hasImages()) {
        imageLayout.setVisibility(View.VISIBLE);
      }

      // A new listener on each bind, so the button downloads the essay now shown.
      downloadButton.setOnClickListener(new DownloadClickListener(this, essay));
    }
  }
}
