/*
 * Watches a content URI for the NotifyService: each change is logged under the push tag when debug
 * logging is on, then forwarded to onLocationChanged.
 */
package com.ss.android.message;

import android.database.ContentObserver;
import android.os.Handler;

import com.ss.android.common.util.Logger;

class LocationChangeObserver
  extends ContentObserver
{
  final NotifyService service;
  
  LocationChangeObserver(NotifyService paramNotifyService, Handler paramHandler)
  {
    super(paramHandler);
    this.service = paramNotifyService;
  }
  
  @Override
  public void onChange(boolean paramBoolean)
  {
    if (Logger.debug()) {
      Logger.d("PushService", "BUNDLE_FROM_LOC_CHANGE");
    }
    // Changes that arrive before the settings are initialized are dropped, not queued.
    if (this.service.settings.isInitialized()) {
      this.service.onLocationChanged();
    }
  }
}
