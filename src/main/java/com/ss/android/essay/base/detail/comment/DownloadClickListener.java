/*
 * Handles a click on the image download button by calling the owner's getGifInfo with the essay
 * captured at bind time.
 */
package com.ss.android.essay.base.detail.comment;

import android.view.View;

import com.ss.android.essay.base.feed.data.Essay;

class DownloadClickListener implements View.OnClickListener {

  final DetailImageHolder owner;
  final Essay essay;

  DownloadClickListener(DetailImageHolder owner, Essay essay) {
    this.owner = owner;
    this.essay = essay;
  }

  @Override
  public void onClick(View view) {
    owner.getGifInfo(essay);
  }
}
