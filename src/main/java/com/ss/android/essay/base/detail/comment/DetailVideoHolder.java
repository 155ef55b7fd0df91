/*
 * Shows the video or cover of an essay on the detail screen, on top of VideoContentViewHolder.
 * Download is offered only in gifMode: the download button's visibility and the listener given by
 * getDownloadListener both follow hasVideoDownload, and that listener is a VideoDownloadCallback.
 * bind sets the cover's scale type on a black background. onVideoShown and onVideoHidden show or
 * hide the player controls, and onResume moves a player still bound to this essay back over its
 * cover.
 */
package com.ss.android.essay.base.detail.comment;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.download.NotifyingImageLoader;
import com.ss.android.essay.base.feed.adapter.multipart.VideoContentViewHolder;
import com.ss.android.essay.base.feed.data.FeedItem;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;

final class DetailVideoHolder extends VideoContentViewHolder {
  final Context context;
  private ImageView videoDownloadButton;

  public DetailVideoHolder(Context context, View convertView, String eventTag, int feedbackResId,
      ColorFilter feedbackColorFilter, PowerManager.WakeLock wakeLock,
      NotifyingImageLoader imageLoader) {

    super(context, convertView, eventTag, feedbackResId, feedbackColorFilter, wakeLock,
        imageLoader);

    this.context = context;
    videoDownloadButton = (ImageView) convertView.findViewById(R.id.video_download);
  }

  private boolean hasVideoDownload() {
    // gifMode is set by the superclass.
    return gifMode;
  }

  @Override
  public void bind(FeedItem data, boolean mute) {
    super.bind(data, mute);
    // With null data nothing below runs, so the download button keeps the visibility it had
    // before.
    if (data == null || data.essay == null) {
      return;
    }

    // The button and the player's download callback both follow gifMode.
    videoDownloadButton.setVisibility(hasVideoDownload() ? View.VISIBLE : View.GONE);

    // Videos keep their aspect ratio inside black bars (FIT_CENTER); other covers are stretched to
    // fill the view (FIT_XY).
    if (data.essay.isVideo) {
      coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
      coverImage.setBackgroundColor(0xFF000000);
    } else {
      coverImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
      coverImage.setBackgroundColor(0xFF000000);
    }
  }

  /**
   * One callback is reused for every bind; it reads the owner's current essay when clicked.
   */
  private VideoPlayController.DownloadListener2 downloadListener = new VideoDownloadCallback(this);

  @Override
  protected VideoPlayController.DownloadListener2 getDownloadListener() {
    // Outside gifMode the player gets null, so there is no download callback.
    return hasVideoDownload() ? downloadListener : null;
  }

  public void onVideoShown() {
    // With no essay the show event is logged with id 0.
    long adId = 0;
    if (essay != null) {
      adId = essay.remoteId;
    }
    EventLogger.onEvent(context, "little_video", "show", adId, 0);
    if (controller != null) {
      controller.showControls();
    }
  }

  public void onVideoHidden() {
    if (controller != null) {
      controller.hideControls();
    }
  }

  /**
   * The header was bound again: a player still showing this essay moves back over its cover.
   */
  public void onResume() {
    // A null player, or one bound to another essay, leaves the position alone.
    VideoPlayController player = VideoPlayerContext.getPlayerFrom(context);
    if (player != null && essay != null && player.isBoundTo(essay)) {
      player.syncPosition();
    }
  }
}
