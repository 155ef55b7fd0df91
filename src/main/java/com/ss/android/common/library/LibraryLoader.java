/*
 * Loads a native library by name, falling back to an absolute path in the app's native library
 * directory when the system search fails.
 */
package com.ss.android.common.library;

import android.content.Context;

import java.io.File;

public class LibraryLoader {

    /**
     * Loads lib<name>.so the normal way, and when the system cannot find it, straight from the
     * app's native library directory.
     */
    public static void loadLibrary(Context context, String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            File file = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(name));
            if (!file.exists()) {
                // When the file is not there either, the original link error is rethrown.
                throw e;
            }
            System.load(file.getAbsolutePath());
        }
    }
}
