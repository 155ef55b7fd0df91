/*
 * Finishes TaoBao SDK init for the manager: on success it sets the static sdkInitialized flag,
 * which allows forwarding, then forces a data refresh with the stored context; failure changes
 * nothing.
 */
package com.ss.android.newmedia.ad;

import android.content.Context;

class TaoBaoInitListener implements ITaoBaoAdInitListener {

    final TaoBaoAdManager manager;
    final Context context;

    TaoBaoInitListener(TaoBaoAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void initComplete(boolean success) {
        if (success) {
            TaoBaoAdManager.sdkInitialized = true;
            manager.refreshAdData(context, true);
        }
    }

}
