/*
 * Handles a click on the follow button. It logs remove_follow or follow, chosen by the state
 * before the tap, with the label detail, then passes the essay to handleFollowClick. The event is
 * logged even when the network or login check later stops the request.
 */
package com.ss.android.essay.base.detail.comment;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.feed.data.Essay;

class FollowClickListener implements View.OnClickListener {

  final DetailFollowHolder owner;

  final Essay essay;

  FollowClickListener(DetailFollowHolder holder, Essay essay) {
    this.owner = holder;
    this.essay = essay;
  }

  @Override
  public void onClick(View view) {
    EventLogger.onEvent(owner.context2, essay.isFollowing ?
        "remove_follow" : "follow", "detail");
    owner.handleFollowClick(essay);
  }
}
