/*
 * Static values every maker step reads. Only DEBUG is final, so screenWidth and screenHeight stay
 * 0 until MediaMakerActivity.onCreate has run.
 */
package com.ss.android.essay.media;

/**
 * Shared settings of the media maker. The screen values are set by MediaMakerActivity.onCreate.
 */
public class Config {
    /**
     * Turns on the maker's logging and skips the clean-up job after it closes.
     */
    public static final boolean DEBUG = false;

    /**
     * How a video is divided into edit frames; by time is the only way.
     */
    public enum DivisiType {
        DIVISI_TIME
    }

    /**
     * Screen width the maker's sizes were designed for; scale is the real width over it.
     */
    public static float baseWidth = 720f;
    /**
     * Starts at 1, which is right only for a screen exactly baseWidth wide; a 1080 px screen gives
     * 1080 / 720 = 1.5.
     */
    public static float scale = 1f;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Side in pixels of the square bitmap a frame thumbnail is decoded into.
     */
    public static int frameSize = 120;
    /**
     * Frames per second of recorded video, and of the thumbnails of a cut strip; their quotient
     * is the number of video frames per thumbnail.
     */
    public static int frameRate = 12;
    /**
     * With the defaults, one thumbnail covers 12 / 2 = 6 video frames, or 500 ms.
     */
    public static int previewFrameRate = 2;
    /**
     * Width of the canvas sticker positions refer to when they are drawn into thumbnails.
     */
    public static int canvasWidth = 720;
    /**
     * Length in ms of one edit frame.
     */
    public static int divisionUnit = 500;
}
