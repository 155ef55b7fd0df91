/*
 * Background thread that installs MultiDex for the given context, then initializes the ad adapter
 * loader, then notifies the PluginLoader callback if one is set.
 */
package com.ss.android.sdk.plugin;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.ss.android.common.ApiThread;
import com.ss.android.newmedia.ad.AdAdapterLoader;

final class PluginInstallThread extends ApiThread {
  final Context context;

  PluginInstallThread(String name, Context context) {
    super(name);
    this.context = context;
  }

  @Override
  public void run() {
    MultiDex.install(context);
    AdAdapterLoader.init();
    // Reads the callback once, so a change to null between the check and the call cannot cause a
    // NullPointerException.
    PluginLoader.PluginCallback c = PluginLoader.callback;
    if (c != null) {
      c.onPluginInstalled();
    }
  }
}
