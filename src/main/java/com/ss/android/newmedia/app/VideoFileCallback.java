/*
 * Holds five output buffers of a pending video download together with the matching values of an
 * alternative cached file under extraKey. useFallback checks that this file exists and then
 * overwrites each buffer in place with its alternative. Because the buffers are shared with
 * whoever built this object, that caller sees the switched dir, name and paths through its own
 * references.
 */
package com.ss.android.newmedia.app;

import java.io.File;

/**
 * Used when a video's file cannot be downloaded: if the file cached under the video's extra key
 * exists, the download's directory, name and path buffers are pointed at it instead.
 */
public class VideoFileCallback {
    final ImageLoader loader;
    final String extraKey;
    /**
     * Each StringBuffer field is paired with the extra* string after it, which replaces its
     * content in useFallback.
     */
    final StringBuffer dir;
    final String extraDir;
    final StringBuffer internalDir;
    final String extraInternalDir;
    final StringBuffer name;
    final String extraName;
    final StringBuffer path;
    final String extraPath;
    final StringBuffer internalPath;
    final String extraInternalPath;

    VideoFileCallback(ImageLoader loader, String extraKey, StringBuffer dir, String extraDir,
            StringBuffer internalDir, String extraInternalDir, StringBuffer name, String extraName,
            StringBuffer path, String extraPath, StringBuffer internalPath, String extraInternalPath) {
        this.loader = loader;
        this.extraKey = extraKey;
        this.dir = dir;
        this.extraDir = extraDir;
        this.internalDir = internalDir;
        this.extraInternalDir = extraInternalDir;
        this.name = name;
        this.extraName = extraName;
        this.path = path;
        this.extraPath = extraPath;
        this.internalPath = internalPath;
        this.extraInternalPath = extraInternalPath;
    }

    /**
     * Switches the buffers to the extra key's file when that file exists; returns whether it did.
     */
    public boolean useFallback() {
        // Needs the key and both extra paths to be set; otherwise the buffers are left untouched.
        if (extraKey == null || extraPath == null || extraInternalPath == null) {
            return false;
        }
        // Either the external or the internal copy being a regular file is enough; a directory at
        // that path does not count.
        if (!new File(extraPath).isFile() && !new File(extraInternalPath).isFile()) {
            return false;
        }
        // All five buffers are switched together, so dir, name and paths keep describing the same
        // file.
        replace(dir, extraDir);
        replace(internalDir, extraInternalDir);
        replace(name, extraName);
        replace(path, extraPath);
        replace(internalPath, extraInternalPath);
        return true;
    }

    private static void replace(StringBuffer buffer, String value) {
        // Empties and refills the buffer in place rather than making a new one, so every holder of
        // this buffer sees the new value.
        buffer.setLength(0);
        buffer.append(value);
    }
}
