/*
 * Immutable: both values are fixed in the constructor, and the getters only return them.
 */
package com.ss.android.common.ui.view;

/**
 * How an activity's window meets the status bar: flag 1 means the content is laid out under a
 * translucent status bar of the given height.
 */
public class ActivityBarInfo {

    private final int flags;
    private final int height;

    public ActivityBarInfo(int flags, int height) {
        this.flags = flags;
        this.height = height;
    }

    public int getFlags() {
        return flags;
    }

    public int getHeight() {
        return height;
    }
}
