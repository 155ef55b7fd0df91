package com.ss.android.newmedia.data;

/**
 * Marks the data class an app keeps for its downloads.
 */
public interface IDownloadData {
}
