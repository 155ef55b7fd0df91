/*
 * Copies a rectangle out of an NV21 frame into a smaller buffer, luma rows first and then the
 * interleaved VU rows at half height, optionally mirrored per row.
 */
package com.ss.android.essay.media.utils;

/**
 * Crops camera frames in NV21 layout.
 */
public class Croper {

    /**
     * Copies the dstWidth x dstHeight region of src that starts cropLeft pixels from the left and
     * cropTop from the top into dst; cropRight and cropBottom are what remains on the other sides.
     * With mirror set each row is flipped left to right, as the front camera needs. Offsets are
     * rounded down to even values, since a chroma pair covers 2x2 pixels.
     */
    public static void crop(int fmt, boolean mirror, byte[] src, byte[] dst, int srcWidth, int srcHeight,
            int cropLeft, int cropRight, int cropTop, int cropBottom, int dstWidth, int dstHeight) {
        // Clearing the low bit turns cropLeft 7 into 6, so the copy never starts in the middle of
        // a VU pair.
        int left = cropLeft & ~1;
        int top = cropTop & ~1;
        // luma plane
        for (int y = 0; y < dstHeight; y++) {
            int srcRow = (top + y) * srcWidth + left;
            int dstRow = y * dstWidth;
            if (mirror) {
                for (int x = 0; x < dstWidth; x++) {
                    // Output column 0 takes the region's rightmost pixel.
                    dst[dstRow + x] = src[srcRow + dstWidth - 1 - x];
                }
            } else {
                System.arraycopy(src, srcRow, dst, dstRow, dstWidth);
            }
        }
        // interleaved VU plane, one pair per 2x2 block
        int srcChroma = srcWidth * srcHeight;
        int dstChroma = dstWidth * dstHeight;
        int pairs = dstWidth / 2;
        for (int y = 0; y < dstHeight / 2; y++) {
            // Each VU row serves two luma rows, so the row is top/2; the byte column equals left
            // because each pair is two bytes wide and covers two pixels.
            int srcRow = srcChroma + (top / 2 + y) * srcWidth + left;
            int dstRow = dstChroma + y * dstWidth;
            if (mirror) {
                for (int p = 0; p < pairs; p++) {
                    // Only the order of the pairs is reversed; V and U within a pair stay in
                    // order.
                    int from = srcRow + (pairs - 1 - p) * 2;
                    dst[dstRow + p * 2] = src[from];
                    dst[dstRow + p * 2 + 1] = src[from + 1];
                }
            } else {
                System.arraycopy(src, srcRow, dst, dstRow, pairs * 2);
            }
        }
    }
}
