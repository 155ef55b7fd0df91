/*
 * Turns download lifecycle callbacks into analytics events and hands package-install broadcasts to
 * a background task. reportDownloadEvent maps a numeric event type to a label, looks up the ad
 * data stored for the download id, maps the ad's type to a tag and logs the event against the ad
 * id. onPackageAdded starts an AppInstalledTask, which finds the matching finished download and
 * calls reportDownloadEvent back with type 4.
 */
package com.ss.android.newmedia;

import android.content.Context;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AsyncTaskUtils;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.downloads.DownloadAdHelper;
import com.ss.android.newmedia.downloads.DownloadEventListener;

public class AdDownloadListener implements DownloadEventListener {
   /**
    * Holds the application context rather than the caller's context, so this listener keeps no
    * Activity alive.
    */
   private Context context;

   public AdDownloadListener(Context context) {
      this.context = context.getApplicationContext();
   }

   @Override
   public void reportDownloadEvent(long downloadId, int eventType) {
      Context appContext = this.context;
      if(appContext != null) {
         String label = "";
         try {
            // Types 1 to 4 become a label; any other type leaves the label empty, but the event is
            // still logged if ad data exists.
            switch(eventType) {
               case 1:
                  label = "download_finish";
                  break;
               case 2:
                  label = "click_open";
                  break;
               case 3:
                  label = "click_install";
                  break;
               case 4:
                  label = "install_finish";
                  break;
               default:
                  break;
            }

            // Stored as "<ad id>##<ad type>"
            String extra = DownloadAdHelper.getInstance(appContext).getAdExtra(downloadId);
            // Downloads with no stored ad data are not logged at all.
            if(!StringUtils.isEmpty(extra)) {
               String tag = null;
               String[] parts = extra.split("##");
               String adId = parts[0];
               // Without a type part, or with a type outside 1 to 4, the tag stays null and is
               // passed to the logger as is; for example "123##2" logs detail_download_ad with ad
               // id 123.
               if(parts.length > 1) {
                  switch(Integer.parseInt(parts[1])) {
                     case 1:
                        tag = "feed_download_ad";
                        break;
                     case 2:
                        tag = "detail_download_ad";
                        break;
                     case 3:
                        tag = "comment_download_ad";
                        break;
                     case 4:
                        tag = "splash_download_ad";
                        break;
                     default:
                        break;
                  }
               }

               EventLogger.onEvent(appContext, tag, label, Long.parseLong(adId), 0L);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }

   @Override
   public void onPackageAdded(Context context, String packageName) {
      if(Logger.debug()) {
         Logger.d("launcher_ad", "DownloadReceiver packageName = " + packageName);
      }

      // Runs off the main thread because the task queries the download database and inspects APK
      // files.
      AsyncTaskUtils.executeAsyncTask(new AppInstalledTask(this, context, packageName), new Void[0]);
   }
}
