/*
 * Turns download progress into messages for ImageLoader: each non-null key is sent to the loader's
 * handler as a message with what 100, the percentage in arg1 and the key in obj; null keys are
 * dropped.
 */
package com.ss.android.newmedia.app;

import android.os.Message;

import com.ss.android.common.util.ProgressCallback;

class MessageProgressCallback
  implements ProgressCallback<String>
{
  final ImageLoader owner;

  MessageProgressCallback(ImageLoader paramImageLoader)
  {
    this.owner = paramImageLoader;
  }

  @Override
  public void onProgress(int paramInt, String paramString)
  {
    if (paramString != null)
    {
      Message localMessage = this.owner.handler.obtainMessage(100);
      localMessage.arg1 = paramInt;
      localMessage.obj = paramString;
      this.owner.handler.sendMessage(localMessage);
    }
  }
}
