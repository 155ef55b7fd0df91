package com.ss.android.essay.base.app;

import com.ss.android.common.library.LibraryLoader;
import com.ss.android.common.util.Logger;

/**
 * Callback that loads each requested native library through LibraryLoader, using the application
 * as the context.
 */
class NativeLibraryLoader implements com.facebook.common.g.a_2.b_2 {
    final BaseApplication application;

    NativeLibraryLoader(BaseApplication app) {
        this.application = app;
    }

    @Override
    public void a(String name) {
        Logger.d("BaseApplication", "load library " + name);
        LibraryLoader.loadLibrary(application, name);
    }
}
