/*
 * Handles the unfollow confirmation dialog: any click it receives starts an unfollow request,
 * through followEssay with false, for the captured essay. The which argument is not read.
 */
package com.ss.android.essay.base.detail.comment;

import android.content.DialogInterface;

import com.ss.android.essay.base.feed.data.Essay;

class FollowCancelListener implements DialogInterface.OnClickListener {

  final DetailFollowHolder owner;

  final Essay essay;

  FollowCancelListener(DetailFollowHolder holder, Essay essay) {
    this.owner = holder;
    this.essay = essay;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    owner.followEssay(essay, false);
  }
}
