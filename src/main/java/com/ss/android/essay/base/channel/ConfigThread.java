/*
 * Named background thread that runs one DiscoveryListManager.fetchChannels load for the
 * DiscoveryData that startRefresh hands it.
 */
package com.ss.android.essay.base.channel;

class ConfigThread extends Thread {
    final DiscoveryListManager.DiscoveryData config;
    final DiscoveryListManager manager;

    ConfigThread(DiscoveryListManager sender, String name, DiscoveryListManager.DiscoveryData param) {
        super(name);
        this.manager = sender;
        this.config = param;
    }

    @Override
    public void run() {
        manager.fetchChannels(config);
    }

}
