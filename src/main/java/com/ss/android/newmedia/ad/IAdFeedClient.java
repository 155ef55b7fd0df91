/*
 * Feed client callback, invoked once incubation completes, with no arguments.
 */
package com.ss.android.newmedia.ad;

public interface IAdFeedClient {
    public void onIncubateComplete();
    
}
