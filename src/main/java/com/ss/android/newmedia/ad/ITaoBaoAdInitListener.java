/*
 * Reports whether SDK init succeeded; success marks the SDK ready in TaoBaoAdManager.
 */
package com.ss.android.newmedia.ad;

public interface ITaoBaoAdInitListener {
    public void initComplete(boolean success);

}
