/*
 * Handles a tap on the last-refresh indicator: it logs "ac_read_remind_click" and posts an
 * EmptyAction on the default EventBus for any subscriber to handle.
 */
package com.ss.android.essay.base.feed.adapter.multipart.parts;

import android.view.View;

import com.ss.android.common.event.EventLogger;
import com.ss.android.essay.base.popup.EmptyAction;

class LastRefreshClickListener implements View.OnClickListener {

  final LastRefreshPart.LastRefreshHolder holder;

  LastRefreshClickListener(LastRefreshPart.LastRefreshHolder holder) {
    this.holder = holder;
  }

  @Override
  public void onClick(View v) {
    EventLogger.onEvent(holder.indicator.getContext(),
        "ac_read_remind_click", "click");
    de.greenrobot.event.EventBus.getDefault().post(new EmptyAction());
  }
}
