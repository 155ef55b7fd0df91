/*
 * Read-only ad settings given to the factory: an allow flag and three slot ids.
 */
package com.ss.android.newmedia.ad;

public interface IAdConfigProvider {

    public boolean getAllowAd();
    
    public String getUmengSlotId();
    
    public String getUmengFeedSlot();
    
    public String getEWallSlotid();
    
}
