/*
 * Watches a content URI for the NotifyService and forwards each change to
 * onShutPushOnStopServiceChanged, logging it first when debug logging is on.
 */
package com.ss.android.message;

import android.database.ContentObserver;
import android.os.Handler;

import com.ss.android.common.util.Logger;

class ShutPushObserver
  extends ContentObserver
{
  final NotifyService service;
  
  ShutPushObserver(NotifyService paramNotifyService, Handler paramHandler)
  {
    super(paramHandler);
    this.service = paramNotifyService;
  }
  
  @Override
  public void onChange(boolean paramBoolean)
  {
    if (Logger.debug()) {
      Logger.d("PushService", "BUNDLE_FROM_SHUT_PUSH_ON_STOP_SERVICE");
    }
    // Forwarded with no check that the settings are initialized.
    this.service.onShutPushOnStopServiceChanged();
  }
}
