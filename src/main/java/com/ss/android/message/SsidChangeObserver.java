/*
 * Watches a content URI for the NotifyService and reruns the service's SSID handling on each
 * change, logging it first when debug logging is on.
 */
package com.ss.android.message;

import android.database.ContentObserver;
import android.os.Handler;

import com.ss.android.common.util.Logger;

class SsidChangeObserver
  extends ContentObserver
{
  final NotifyService service;
  
  SsidChangeObserver(NotifyService paramNotifyService, Handler paramHandler)
  {
    super(paramHandler);
    this.service = paramNotifyService;
  }
  
  @Override
  public void onChange(boolean paramBoolean)
  {
    if (Logger.debug()) {
      Logger.d("PushService", "BUNDLE_FROM_SSID_CHANGE");
    }
    // Runs without checking that the settings are initialized.
    this.service.handleSsidChange();
  }
}
