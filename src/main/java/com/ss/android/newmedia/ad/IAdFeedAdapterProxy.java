/*
 * Feed adapter that also answers whether a given adapter passes its check.
 */
package com.ss.android.newmedia.ad;

public interface IAdFeedAdapterProxy extends IAdFeedAdapter {
    public boolean checkAdapter(IAdFeedAdapter adapter);
}
