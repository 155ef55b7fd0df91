/*
 * Single-method callback signalling that tabs are ready; it carries no data.
 */
package com.ss.android.essay.base.channel.loader;

public interface TabsCallback {
    void onTabsReady();
}
