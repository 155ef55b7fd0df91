/*
 * Maps a format index to a platform ImageFormat constant and computes the byte size of a 4:2:0
 * frame in either format.
 */
package com.ss.android.essay.media.utils;

import android.graphics.ImageFormat;

/**
 * Pixel formats of raw frames, as passed to the native reader and writer.
 */
public class ImageUtil {
    /**
     * Index 0 is the planar YUV 4:2:0 of stored frames, index 1 the camera's NV21.
     */
    private static final int[] FORMATS = {ImageFormat.YV12, ImageFormat.NV21};

    public static int getFmt(int index) {
        // Any index other than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return FORMATS[index];
    }

    /**
     * Bytes of one frame, with each row of every plane padded to a multiple of align bytes. Both
     * formats are 4:2:0: a full-size luma plane and two chroma planes of half width and height,
     * so 480x480 with align 1 gives 345600.
     */
    public static int getImageSize(int fmt, int width, int height, int align) {
        // Odd sizes round up, so width 481 gives chroma width 241.
        int chromaWidth = (width + 1) / 2;
        int chromaHeight = (height + 1) / 2;
        if (fmt == ImageFormat.NV21) {
            // V and U interleaved in one plane of full width.
            return alignUp(width, align) * height + alignUp(chromaWidth * 2, align) * chromaHeight;
        }
        // Planar layout keeps V and U in two separate planes, each padded on its own.
        return alignUp(width, align) * height + 2 * alignUp(chromaWidth, align) * chromaHeight;
    }

    private static int alignUp(int value, int align) {
        // Rounds up to a multiple of align: 100 with align 16 gives 112, and align 1 leaves the
        // value as it is.
        return (value + align - 1) / align * align;
    }
}
