/*
 * Immutable bundle of the title, summary, image and link used to present a shared item, with an
 * ImageInfo built once at construction.
 */
package com.ss.android.sdk.model;

import com.ss.android.newmedia.data.ImageInfo;

public class ShareCard {
  private String title;
  private String summary;
  private String imageUrl;
  private String shareUrl;
  private ImageInfo imageInfo;
  private boolean featured;

  public ShareCard(String title, String summary, String imageUrl, String shareUrl, boolean featured) {
    this.title = title;
    this.summary = summary;
    this.imageUrl = imageUrl;
    this.shareUrl = shareUrl;
    // Built from imageUrl alone, so getImageInfo reflects the same URL that getImageUrl returns.
    this.imageInfo = new ImageInfo(imageUrl, "");
    this.featured = featured;
  }

  public String getTitle() {
    return title;
  }

  public String getSummary() {
    return summary;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public String getShareUrl() {
    return shareUrl;
  }

  public ImageInfo getImageInfo() {
    return imageInfo;
  }

}
