/*
 * Pairs the edit frames from divisionFrames with the unit in ms they were cut by; both are fixed
 * at construction.
 */
package com.ss.android.essay.media.utils;

import com.ss.android.essay.media.StickerFrame;

/**
 * Result of MediaUtil.divisionFrames: the edit frames and the time in ms each one covers.
 */
public class DivisionInfo {
    public final StickerFrame[] mFrames;
    public final int mFrameUnit;

    DivisionInfo(StickerFrame[] frames, int frameUnit) {
        mFrames = frames;
        mFrameUnit = frameUnit;
    }
}
