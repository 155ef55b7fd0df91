/*
 * Declares two notices about a media item: an update that carries a comment, and a refresh.
 */
package com.ss.android.essay.base.detail.ui;

import com.ss.android.sdk.MediaItem;
import com.ss.android.sdk.model.Comment;

public interface DetailItemCallback {
    public void onItemUpdated(MediaItem paramMediaItem, Comment paramComment);

    public void onItemRefresh(MediaItem paramMediaItem);
}
