/*
 * Process-wide singleton over a private SharedPreferences file, keyed by download id, with each
 * value naming the ad. DownloadDispatcher writes through bindAd when a screen registers,
 * getAdExtra reads the pair back, and handleInstalled clears it.
 */
package com.ss.android.newmedia.downloads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which ad started a download, as "adId##adType" under the download id, for the
 * download events.
 */
public class DownloadAdHelper {
    private static DownloadAdHelper instance;
    private final SharedPreferences prefs;

    private DownloadAdHelper(Context context) {
        // Uses the application context, so the singleton does not keep a caller's Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences("download_ad", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadAdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadAdHelper(context);
        }
        return instance;
    }

    /**
     * Binds a download to an ad; ids below 0 (nothing queued) are ignored. logExtra is not kept.
     */
    public void bindAd(Long downloadId, String logExtra, String adId, int adType) {
        // Null is checked before the less-than test, so a null Long is never unboxed.
        if (downloadId == null || downloadId < 0 || adId == null) {
            return;
        }
        // Example: id 7 with ad "12" and type 2 stores "12##2" under "7". A later bind for that id
        // overwrites it; apply writes in the background.
        prefs.edit().putString(String.valueOf(downloadId), adId + "##" + adType).apply();
    }

    public String getAdExtra(long downloadId) {
        // Returns null when no binding exists for the id.
        return prefs.getString(String.valueOf(downloadId), null);
    }

    /**
     * The app of the download is installed, so the binding is done with.
     */
    public void handleInstalled(Context context, long downloadId) {
        prefs.edit().remove(String.valueOf(downloadId)).apply();
    }
}
