/*
 * Runs in the background when a package is installed. It finds the finished download whose APK
 * belongs to that package, reports it as installed and, when a launcher intent is stored, adds a
 * shortcut for it. Finished entries are scanned in order and the scan stops at the first match, so
 * at most one download is handled per install. The report goes back through
 * AdDownloadListener.reportDownloadEvent with type 4, then DownloadAdHelper.handleInstalled for
 * the same id.
 */
package com.ss.android.newmedia;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.PackageUtils;
import com.ss.android.newmedia.ad.AdManager;
import com.ss.android.newmedia.downloads.DownloadAdHelper;

class AppInstalledTask extends AsyncTask {
   final AdDownloadListener adListener;
   final Context context;
   final String packageName;

   AppInstalledTask(AdDownloadListener adListener, Context context, String packageName) {
      this.adListener = adListener;
      this.context = context;
      this.packageName = packageName;
   }

   protected Void handleAppInstalled(Void... params) {
      // A null context or an empty package name makes the task do nothing.
      if(this.context != null && !StringUtils.isEmpty(this.packageName)) {
         // status 8: finished downloads
         Cursor cursor = DownloadManager.getInstance(this.context).query(new DownloadManager.Query().setFilterByStatus(8));
         try {
            String title;
            long id;
            while(true) {
               // When no finished download matches, the task returns here without reporting; the
               // finally block still closes the cursor.
               if(!cursor.moveToNext()) {
                  return null;
               }

               String localFilename = cursor.getString(cursor.getColumnIndexOrThrow("local_filename"));
               title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
               id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
               if(Logger.debug()) {
                  Logger.d("launcher_ad", "handleAppInstalled id = " + id);
               }

               // Stop at the downloaded file that belongs to the installed package
               if(!StringUtils.isEmpty(localFilename) && PackageUtils.isApkOfPackage(this.context, localFilename, this.packageName)) {
                  break;
               }
            }

            // The listener logs type 4 as install_finish.
            this.adListener.reportDownloadEvent(id, 4);
            DownloadAdHelper.getInstance(this.context).handleInstalled(this.context, id);

            try {
               // The stored launcher intent string is parsed with Intent.parseUri, and the
               // download's title becomes the shortcut label.
               String uri = AdManager.getInstance(this.context).takeLauncherIntent(this.packageName);
               if(Logger.debug()) {
                  Logger.d("launcher_ad", "handleAppInstalled uri = " + uri);
               }

               if(uri != null) {
                  PackageUtils.addShortcut(this.context, Intent.parseUri(uri, 0), title);
               }
            } catch (Exception e) {
               ;
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if(cursor != null) {
               try {
                  cursor.close();
               } catch (Exception e) {
                  ;
               }
            }
         }
      }

      return null;
   }

   /**
    * Raw AsyncTask entry point that casts the params and delegates.
    */
   protected Object doInBackground(Object[] params) {
      return this.handleAppInstalled((Void[])params);
   }
}
