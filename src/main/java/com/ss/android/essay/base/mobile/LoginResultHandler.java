/*
 * Adapts the result of MobileApi.requestAuth for the caller's WeakHandler, sending that handler
 * one message per result with ChannelInfo.MOBILE.name as obj.
 */
package com.ss.android.essay.base.mobile;

import android.os.Message;

import com.ss.android.common.util.WeakHandler;
import com.ss.android.sdk.model.ChannelInfo;

final class LoginResultHandler
  implements WeakHandler.HandlerCallback
{
  final WeakHandler handler;

  LoginResultHandler(WeakHandler paramWeakHandler)
  {
    this.handler = paramWeakHandler;
  }

  @Override
  public void handleMsg(Message paramMessage)
  {
    boolean bool = false;
    // Only code 10 counts as success.
    if (paramMessage.what == 10)
      bool = true;
    // Forward the result as 1019 on success, 1020 otherwise
    this.handler.obtainMessage(bool ? 1019 : 1020, ChannelInfo.MOBILE.name).sendToTarget();
  }
}
