/*
 * Editor callback that writes manager.lastRefreshTime under refresh_taobao_ad_time, the key
 * RefreshTimeLoader reads back, taking the value when the editor is ready.
 */
package com.ss.android.newmedia.ad;

import android.content.SharedPreferences;

import com.ss.android.newmedia.AppConfig;

class RefreshTimeSaver implements AppConfig.PrefsEditCallback {

    final TaoBaoAdManager manager;

    RefreshTimeSaver(TaoBaoAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onEditorReady(SharedPreferences.Editor editor) {
        editor.putLong("refresh_taobao_ad_time", manager.lastRefreshTime);
    }
}
