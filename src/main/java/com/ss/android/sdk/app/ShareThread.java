/*
 * Sends a single GET request to a share URL on a named, prioritized background thread. The
 * response is not read, and any throwable is only logged, so the caller never hears the outcome.
 */
package com.ss.android.sdk.app;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.ApiThread;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.NetworkUtils;

class ShareThread extends AbsApiThread
{
  final SpipeDataManager manager;
  final String shareUrl;

  ShareThread(SpipeDataManager paramSpipeDataManager, String paramString1, ApiThread.Priority paramPriority, String paramString2)
  {
    super(paramString1, paramPriority);
    this.manager = paramSpipeDataManager;
    this.shareUrl = paramString2;
  }

  public void run() {
    try {
      // The response body is discarded; only whether the call throws matters, and that only for
      // the log.
      NetworkUtils.executeGet(8192, this.shareUrl);
    }
    catch (Throwable localThrowable) {
      Logger.w("snssdk", "app_share exception:" + localThrowable);
    }
  }
}
