/*
 * Prefs callback that copies refresh_taobao_ad_time into manager.lastRefreshTime, using -1 when
 * absent, which isNeedRefresh treats as due.
 */
package com.ss.android.newmedia.ad;

import android.content.SharedPreferences;

import com.ss.android.newmedia.AppConfig;

class RefreshTimeLoader implements AppConfig.PrefsLoadCallback {

    final TaoBaoAdManager manager;

    RefreshTimeLoader(TaoBaoAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPrefsLoaded(SharedPreferences prefs) {
        manager.lastRefreshTime = prefs.getLong(
                "refresh_taobao_ad_time", -1L);
        
    }

}
