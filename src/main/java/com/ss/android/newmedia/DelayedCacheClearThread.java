/*
 * Performs the same trim as CacheClearThread, but only after a ten-second sleep, and with the
 * manager's cacheLimit and cacheTrimTarget instead of fixed sizes. The flag reset and the size
 * recalculation follow in the same order.
 */
package com.ss.android.newmedia;

import android.os.Process;

import com.ss.android.common.util.Logger;
import com.ss.android.common.ApiThread;

class DelayedCacheClearThread extends ApiThread {
   final AvatarCache manager;

   DelayedCacheClearThread(AvatarCache manager, String name) {
      super(name);
      this.manager = manager;
   }

   public void run() {
      Process.setThreadPriority(10);
      Logger.i("BaseImageManager", "start clearing cache");
      long startTime = System.currentTimeMillis();

      try {
         Thread.sleep(10000L);
         // The start time is read again after the sleep so the logged time covers only clearCache;
         // if the sleep is interrupted, clearing is skipped and the time counts from the thread's
         // start.
         startTime = System.currentTimeMillis();
         this.manager.clearCache(this.manager.cacheLimit, this.manager.cacheTrimTarget);
      } catch (Exception e) {
         Logger.w("BaseImageManager", "clear cache exception " + e);
      }

      StringBuilder message = new StringBuilder("finish clearing cache, time: ");
      long elapsed = System.currentTimeMillis() - startTime;
      message.append(elapsed);
      message.append(" ms");
      Logger.i("BaseImageManager", message.toString());
      AvatarCache.clearingCache = false;

      // Failures in the size recalculation are ignored, and the thread simply ends.
      try {
         AppConfig.getInstance().requestCalcCacheSize(this.manager);
      } catch (Exception e) {
         ;
      }

   }
}
