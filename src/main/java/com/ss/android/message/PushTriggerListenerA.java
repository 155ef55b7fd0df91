/*
 * Forwards each push-trigger event from the listener host to onPushTriggered on the NotifyService
 * it was built with.
 */
package com.ss.android.message;

import com.ss.android.message.push.core.PushListenerHost;

class PushTriggerListenerA
  implements PushListenerHost.PushEventListener
{
  final NotifyService service;
  
  PushTriggerListenerA(NotifyService paramNotifyService)
  {
    this.service = paramNotifyService;
  }
  
  @Override
  public void onPushTrigger()
  {
    this.service.onPushTriggered();
  }
}
