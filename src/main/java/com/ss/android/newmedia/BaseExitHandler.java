/*
 * Handles app-level lifecycle for an Activity: one-time startup work, a double back press to exit,
 * and shutdown. start() runs onAppStart at most once, and never after skipStartup(), so
 * skipStartup must be called before start to take effect. onBackPressed exits only on a second
 * press within two seconds. exitApp runs onAppExit, saves settings, marks the handler exited and
 * finishes the activity. Subclasses share the handler, notification manager and config fields.
 */
package com.ss.android.newmedia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.CookieSyncManager;

import com.ss.android.common.applog.AppLog;
import com.ss.android.common.update.UpdateHelper;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.sdk.app.SpipeDataManager;

public abstract class BaseExitHandler {
   protected Activity activity;
   protected NotificationManager notificationManager;
   protected AppConfig appConfig;
   /**
    * The Handler is bound to the looper of the thread that constructs this object.
    */
   protected final Handler handler = new Handler();
   protected boolean started;
   protected boolean startupSkipped;
   /**
    * Zero means there is no pending first press, so the first press always measures against a time
    * far in the past and shows the hint.
    */
   protected long lastBackPressedTime = 0L;
   protected boolean exited = false;

   protected BaseExitHandler(Activity activity) {
      this.activity = activity;
      this.notificationManager = (NotificationManager)activity.getSystemService("notification");
      this.appConfig = AppConfig.getInstance();
      this.started = false;
      this.startupSkipped = false;
   }

   protected void onAppStart() {
      // Cancel failures are ignored so the rest of startup still runs.
      try {
         this.notificationManager.cancel(R.id.notify_downloading);
         this.notificationManager.cancel(R.id.notify_download_done);
      } catch (Exception e) {
         ;
      }

      // Update checks run only when AppConfig has updates enabled.
      if(this.appConfig.isUpdateEnabled()) {
         this.appConfig.checkUpdateHint(this.activity);
         UpdateHelper.getInstance().checkUpdate();
      }

      (new AvatarCache(this.activity)).startCacheClear();
      Intent intent = new Intent(this.activity, BatchActionService.class);
      this.activity.startService(intent);
      AdManager.getInstance(this.activity).tryFetchAd();
      SpipeDataManager.getInstance().init((Context) this.activity, this.appConfig);
      AppLog.onStart();
   }

   protected void onAppExit() {
      UpdateHelper.getInstance().release();
      Intent intent = new Intent(this.activity, BatchActionService.class);
      this.activity.stopService(intent);
      BatchActionService.reset();
      this.appConfig.onBackgroundStarting();

      // Throwable is caught so a cookie sync failure never stops the exit sequence.
      try {
         CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
         cookieSyncManager.sync();
      } catch (Throwable e) {
         ;
      }

   }

   public void start() {
      if(!this.started && !this.startupSkipped) {
         this.started = true;
         this.onAppStart();
      }

   }

   public void skipStartup() {
      this.startupSkipped = true;
   }

   // Exits on a second back press within two seconds, otherwise shows a hint.
   public void onBackPressed() {
      // Example: presses at 0 ms and 1500 ms exit the app; presses at 0 ms and 2500 ms show the
      // hint twice, and the second press restarts the window.
      if(System.currentTimeMillis() - this.lastBackPressedTime <= 2000L) {
         this.exitApp();
         // Resetting after exit makes a later press start a new window instead of exiting again at
         // once.
         this.lastBackPressedTime = 0L;
      } else {
         this.lastBackPressedTime = System.currentTimeMillis();
         ViewUtils.showToast(this.activity, R.string.back_pressed_continuous_tip);
      }

   }

   protected void exitApp() {
      // onAppExit runs before saveSettings, so settings are written after
      // AppConfig.onBackgroundStarting has run.
      this.onAppExit();
      this.appConfig.saveSettings(this.activity);
      this.exited = true;
      this.activity.finish();
   }
}
