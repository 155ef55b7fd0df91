/*
 * Background worker that warms AdManager's image cache for three groups in order: splash ads,
 * banner app ads, then pending launcher ads. For each image it asks owner.isImageReady and counts
 * the true results, and the network type decides how far each loop goes. The launcher group runs
 * only when AppConfig allows launcher ads, and it also posts message 102 to the owner's handler
 * for download launcher ads not yet in shownAdCache.
 */
package com.ss.android.newmedia.ad;

import android.os.Message;

import com.ss.android.common.util.MessageIdCache;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;
import com.ss.android.newmedia.AvatarCache;
import com.ss.android.newmedia.data.ImageInfo;
import com.ss.android.newmedia.ad.launcher.DownloadLauncherAd;
import com.ss.android.newmedia.ad.launcher.LauncherAd;

import java.util.Iterator;
import java.util.List;
import java.util.Queue;

class AdPreloadTask extends AdManager.AdWorkerThread {

    final AdManager owner;
    final List normalAds;
    final AvatarCache imageStore;
    final List bannerAds;
    final Queue pendingAds;

    AdPreloadTask(AdManager owner, List ads, AvatarCache avatarCache, List banners, Queue pending) {
        this.owner = owner;
        this.normalAds = ads;
        this.imageStore = avatarCache;
        this.bannerAds = banners;
        this.pendingAds = pending;
    }

    // Off wifi, each group stops after its first successfully cached image.
    @Override
    public void doWork() {
        int downloadedCount = 0;
        Iterator it = normalAds.iterator();
        while (it.hasNext()) {
            AdManager.SplashAd ad = (AdManager.SplashAd) it.next();
            // The network type is read again for each ad, so a change mid-loop is honoured; ads
            // whose allowed networks exclude it are skipped without counting.
            NetworkUtils.NetworkType netType = NetworkUtils.getNetworkType(owner.context);
            boolean isWifi = netType == NetworkUtils.NetworkType.WIFI;
            if (!ad.isNetworkAllowed(netType)) {
                continue;
            }
            
            if (owner.isImageReady(imageStore, ad.imageInfo)) {
                downloadedCount++;
            }
            
            if (!isWifi && downloadedCount > 0) {
                break;
            }
        }
        
        downloadedCount = 0;
        it = bannerAds.iterator();
        while (it.hasNext()) {
            AdManager.AppAdInfo ad = (AdManager.AppAdInfo) it.next();
            boolean isWifi = NetworkUtils.isWifi(owner.context);
            ImageInfo info = null;
            // An empty url gives a null info, which is still passed to isImageReady.
            if (!StringUtils.isEmpty(ad.url)) {
                info = new ImageInfo(ad.url, null);
            }
            
            if (owner.isImageReady(imageStore, info)) {
                downloadedCount++;
            }
            
            if (!isWifi && downloadedCount > 0) {
                break;
            }
        }
        
        // Returning here skips the launcher group entirely, including its 102 messages.
        if (!AppConfig.getInstance().isLauncherAdsAllowed()) {
            return;
        }
        
        downloadedCount = 0;
        it = pendingAds.iterator();
        while (it.hasNext()) {
            LauncherAd ad = (LauncherAd) it.next();
            boolean isWifi = NetworkUtils.isWifi(owner.context);
            ImageInfo info = null;
            if (!StringUtils.isEmpty(ad.icon)) {
                info = new ImageInfo(ad.icon, null);
            }
            boolean downloaded = owner.isImageReady(imageStore, info);
            
            // The key pairs the ad id with the current time; finding it in shownAdCache suppresses
            // the message for an ad already shown.
            MessageIdCache.MessageId ma = owner.createTimeRange(ad.id, System.currentTimeMillis());
            if (AppConfig.getInstance().isInsideDownloadManagerAllowed()) {
                if (ad instanceof DownloadLauncherAd) {
                    if (!owner.shownAdCache.contains(ma)) {
                        // Sent whether or not the image is ready and before the network check, so
                        // the ad that ends the loop still gets its message.
                        Message dmsg = owner.handler.obtainMessage(102);
                        dmsg.obj = ad;
                        owner.handler.sendMessage(dmsg);
                    }
                        
                }
            }
            
            if (downloaded) {
                downloadedCount++;
            }
            
            if (!isWifi && downloadedCount > 0) {
                return;
            }
        }
    }

}
