/*
 * Watches a content URI for the NotifyService and, on each change, updates the uninstall question
 * URL and then reruns the SSID handling.
 */
package com.ss.android.message;

import android.database.ContentObserver;
import android.os.Handler;

import com.ss.android.common.util.Logger;

class UninstallUrlObserver
  extends ContentObserver
{
  final NotifyService service;
  
  UninstallUrlObserver(NotifyService paramNotifyService, Handler paramHandler)
  {
    super(paramHandler);
    this.service = paramNotifyService;
  }
  
  @Override
  public void onChange(boolean paramBoolean)
  {
    if (Logger.debug()) {
      Logger.d("PushService", "BUNDLE_FROM_UNINSTALL_QUESTION_URL");
    }
    // Both calls are skipped until the settings are initialized. The URL update always runs before
    // the SSID handling.
    if (this.service.settings.isInitialized())
    {
      this.service.onUninstallQuestionUrlChanged();
      this.service.handleSsidChange();
    }
  }
}
