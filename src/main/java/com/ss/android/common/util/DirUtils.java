/*
 * Deletes a directory's contents depth-first, and consults the filter only for the directory's
 * direct entries.
 */
package com.ss.android.common.util;

import java.io.File;
import java.io.FilenameFilter;

public class DirUtils {

    /**
     * Deletes everything inside dir, subdirectories included, except the entries keep accepts;
     * with keep null everything goes. dir itself stays.
     */
    public static void clearDir(String dir, FilenameFilter keep) {
        File folder = new File(dir);
        File[] entries = folder.listFiles();
        // Null comes back for a missing path or a plain file, and either is left alone.
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            if (keep != null && keep.accept(folder, entry.getName())) {
                continue;
            }
            if (entry.isDirectory()) {
                // File.delete only removes empty directories, so each one is emptied first.
                clearDir(entry.getAbsolutePath(), null);
            }
            entry.delete();
        }
    }
}
