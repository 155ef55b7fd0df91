/*
 * Watches a content URI for the NotifyService and forwards each change to onAllowNetworkChanged,
 * logging it first when debug logging is on.
 */
package com.ss.android.message;

import android.database.ContentObserver;
import android.os.Handler;

import com.ss.android.common.util.Logger;

class NetworkChangeObserver
  extends ContentObserver
{
  final NotifyService service;
  
  NetworkChangeObserver(NotifyService paramNotifyService, Handler paramHandler)
  {
    super(paramHandler);
    this.service = paramNotifyService;
  }
  
  @Override
  public void onChange(boolean paramBoolean)
  {
    if (Logger.debug()) {
      Logger.d("PushService", "BUNDLE_FROM_ALLOW_NETWORK_CHANGE");
    }
    // Forwarded with no check that the settings are initialized.
    this.service.onAllowNetworkChanged();
  }
}
