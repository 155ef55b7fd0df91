/*
 * Prefs callback that restores TaoBaoAdManager's place-hold record from the taobao_place_hold
 * string. A missing or empty value leaves manager.placeHold untouched; otherwise a new
 * PlaceHoldInfo replaces it before parsing, so a value without exactly three fields yields all
 * zeros.
 */
package com.ss.android.newmedia.ad;

import android.content.SharedPreferences;

import com.ss.android.common.util.Logger;
import com.ss.android.common.util.StringUtils;
import com.ss.android.newmedia.AppConfig;

class PlaceHoldLoader implements AppConfig.PrefsLoadCallback {

    final TaoBaoAdManager manager;

    PlaceHoldLoader(TaoBaoAdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onPrefsLoaded(SharedPreferences prefs) {
        String json = prefs.getString(
                "taobao_place_hold",
                null);
        
        if (!StringUtils.isEmpty(json)) {
            manager.placeHold = manager.new PlaceHoldInfo();
            manager.placeHold.parse(json);
            if (Logger.debug()) {
                Logger.d("TaoBaoAdManager loadTaoBaoPlaceHold",
                        manager.placeHold.toString());
            }
        } 
     
    }

}
