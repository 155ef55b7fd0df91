/*
 * Config handed to the loaded factory: ads are always allowed, and each slot id is read from
 * AdAdapterLoader's static fields at call time.
 */
package com.ss.android.newmedia.ad;

final class DefaultAdConfigProvider implements IAdConfigProvider {

    @Override
    public boolean getAllowAd() {
        return true;
    }
    
    @Override
    public String getUmengSlotId() {

        return AdAdapterLoader.umengSlotId;
    }
    
    @Override
    public String getUmengFeedSlot() {
        return AdAdapterLoader.umengFeedSlotId;
    }

    @Override
    public String getEWallSlotid() {
        return AdAdapterLoader.eWallSlotId;
    }
}
