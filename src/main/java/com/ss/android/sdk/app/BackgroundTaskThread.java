/*
 * Runs the manager's session verification on a named background thread at the given priority, off
 * the calling thread.
 */
package com.ss.android.sdk.app;

import com.ss.android.common.AbsApiThread;
import com.ss.android.common.ApiThread;

class BackgroundTaskThread extends AbsApiThread
{
  final SpipeDataManager manager;

  BackgroundTaskThread(SpipeDataManager paramSpipeDataManager, String paramString, ApiThread.Priority paramPriority)
  {
    super(paramString, paramPriority);
    this.manager = paramSpipeDataManager;
  }

  public void run()
  {
    this.manager.verifySession();
  }
}
