/*
 * ordinal() gives 0 for ALWAYS and 1 for NEVER, so the declaration order fixes these values.
 */
package com.ss.android.newmedia.app;

/**
 * Whether images may be downloaded off Wi-Fi: always, or never (only cached images show).
 */
public enum LoadImagePolicy {
    ALWAYS,
    NEVER
}
