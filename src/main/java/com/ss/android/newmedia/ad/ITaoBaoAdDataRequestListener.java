/*
 * Told when slot data arrives; TaoBaoAdManager.sendAdData invokes it with a null slot id.
 */
package com.ss.android.newmedia.ad;

public interface ITaoBaoAdDataRequestListener {
    
    public void onDataReceived(String slotId);
    
}
