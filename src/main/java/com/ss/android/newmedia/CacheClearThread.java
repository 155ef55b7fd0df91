/*
 * Trims the avatar cache on a worker thread at background priority and logs how long the trim
 * took. It then clears AvatarCache.clearingCache and asks AppConfig to recompute the cache size.
 * It starts at once and passes a fixed 20 MB for both limits, unlike DelayedCacheClearThread,
 * which waits and uses the manager's own limits.
 */
package com.ss.android.newmedia;

import android.os.Process;

import com.ss.android.common.util.Logger;
import com.ss.android.common.ApiThread;

class CacheClearThread extends ApiThread {
   final AvatarCache manager;

   CacheClearThread(AvatarCache manager, String name) {
      super(name);
      this.manager = manager;
   }

   public void run() {
      // 10 is Android's background thread priority.
      Process.setThreadPriority(10);
      Logger.i("BaseImageManager", "start clearing cache");
      long startTime = System.currentTimeMillis();

      try {
         startTime = System.currentTimeMillis();
         // 20 MB
         this.manager.clearCache(20971520, 20971520);
      } catch (Exception e) {
         Logger.w("BaseImageManager", "clear cache exception " + e);
      }

      StringBuilder message = new StringBuilder("finish clearing cache, time: ");
      long elapsed = System.currentTimeMillis() - startTime;
      message.append(elapsed);
      message.append(" ms");
      Logger.i("BaseImageManager", message.toString());
      // The flag is reset whether or not clearCache threw.
      AvatarCache.clearingCache = false;

      try {
         AppConfig.getInstance().requestCalcCacheSize(this.manager);
      } catch (Exception e) {
         ;
      }

   }
}
