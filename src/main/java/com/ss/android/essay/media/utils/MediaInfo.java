/*
 * Holds the duration in ms and the frame size read by the retriever; any value the retriever
 * lacked or could not parse is 0.
 */
package com.ss.android.essay.media.utils;

/**
 * Duration (ms) and frame size of a media file.
 */
public class MediaInfo {
    private final int duration;
    private final int width;
    private final int height;

    MediaInfo(int duration, int width, int height) {
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public int getDuration() {
        return duration;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
