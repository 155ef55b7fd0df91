/*
 * Stamps the manager's refresh time with the current clock when slot data is reported, then saves
 * it through saveRefreshTime; the slot id is ignored, so every report restarts the interval.
 */
package com.ss.android.newmedia.ad;

import android.content.Context;

class TaoBaoDataListener implements ITaoBaoAdDataRequestListener {

    final TaoBaoAdManager manager;
    final Context context;

    TaoBaoDataListener(TaoBaoAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onDataReceived(String slotId) {
        manager.lastRefreshTime = System.currentTimeMillis();
        manager.saveRefreshTime(context);
        
    }    
}
