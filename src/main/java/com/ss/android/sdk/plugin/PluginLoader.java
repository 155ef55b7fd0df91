/*
 * Starts the plugin install thread at most once and holds the callback that thread reports to.
 */
package com.ss.android.sdk.plugin;

import android.content.Context;

public class PluginLoader {

  private static volatile boolean initialized = false;

  public interface PluginCallback {
    void onPluginInstalled();
  }

  static PluginCallback callback = null;

  /**
   * Only the first call with a non-null context starts the thread. A callback set after the thread
   * has finished is never notified.
   */
  public static void install(Context applicationContext) {
    if (!initialized && applicationContext != null) {
      initialized = true;
      new PluginInstallThread("PluginInstaller", applicationContext).start();
    }
  }

  public static void setCallback(PluginCallback callback) {
    PluginLoader.callback = callback;
  }
}
