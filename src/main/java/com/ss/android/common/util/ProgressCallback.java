/*
 * Generic over the key type, so one callback can tell several concurrent downloads apart.
 */
package com.ss.android.common.util;

/**
 * Told how far a download has come, in percent, together with the key the download was started
 * with.
 */
public interface ProgressCallback<T> {
    void onProgress(int percent, T key);
}
