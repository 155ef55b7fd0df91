/*
 * Strips the disk cache's ".cnt" suffix so a copied file is named by its key: "abc.cnt" has length
 * 7, so its first 3 characters, "abc", remain. Other names, and null, come back unchanged.
 */
package com.ss.android.utility;

/**
 * Names for files copied out of the image pipeline's disk cache.
 */
public class FileNameUtils {

    /**
     * The cache keeps its entries as "<key>.cnt"; the copy is named by the key alone.
     */
    public static String getTargetFileName(String cacheFileName) {
        if (cacheFileName != null && cacheFileName.endsWith(".cnt")) {
            return cacheFileName.substring(0, cacheFileName.length() - 4);
        }
        return cacheFileName;
    }
}
