/*
 * Forwards each push-trigger event to onPushTriggered on its NotifyService, the same as
 * PushTriggerListenerA.
 */
package com.ss.android.message;

import com.ss.android.message.push.core.PushListenerHost;

class PushTriggerListenerB
  implements PushListenerHost.PushEventListener
{
  final NotifyService service;
  
  PushTriggerListenerB(NotifyService paramNotifyService)
  {
    this.service = paramNotifyService;
  }
  
  @Override
  public void onPushTrigger()
  {
    this.service.onPushTriggered();
  }
}
