/*
 * The handler BaseApplication installs for Fresco's SoLoaderShim. Each native library request is
 * logged and then passed to LibraryLoader together with the application.
 */
package com.ss.android.essay.base.app;

import com.ss.android.common.library.LibraryLoader;
import com.ss.android.common.util.Logger;

class NativeLibraryLoader implements com.facebook.common.soloader.SoLoaderShim.Handler {
    final BaseApplication application;

    NativeLibraryLoader(BaseApplication app) {
        this.application = app;
    }

    @Override
    public void loadLibrary(String name) {
        Logger.d("BaseApplication", "load library " + name);
        LibraryLoader.loadLibrary(application, name);
    }
}
