/*
 * Clears the avatar cache on a background thread, waits briefly and then sends message 4 to the
 * settings helper's handler so it can react once the work is done.
 */
package com.ss.android.sdk.app;

import com.ss.android.common.util.SimpleThread;
import com.ss.android.newmedia.AvatarCache;

class StartupDelayThread extends SimpleThread
{
  final SettingsHelper helper;

  StartupDelayThread(SettingsHelper paramSettingsHelper)
  {
    super();
    this.helper = paramSettingsHelper;
  }

  public void run()
  {
    long l = System.currentTimeMillis();
    new AvatarCache(this.helper.context).clearCache();
    // keep the work visible for at least half a second
    if (System.currentTimeMillis() - l < 500L)
      try {
        // Sleeps a full 500 ms rather than the remainder, so a clear taking 120 ms ends after
        // about 620 ms; a clear taking 500 ms or more skips the sleep.
        Thread.sleep(500L);
      } catch (InterruptedException localInterruptedException) {
        localInterruptedException.printStackTrace();
      }
    // Sent even if the sleep was interrupted, so the handler always receives 4.
    this.helper.handler.sendEmptyMessage(4);
  }
}
