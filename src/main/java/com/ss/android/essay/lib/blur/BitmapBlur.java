/*
 * blur scales the source into dest, reads dest's pixels into an int array, runs boxPass along rows
 * into a second array and along columns back into the first, then writes the result back. Each
 * pass keeps a running sum per channel, so its cost grows with the image size and not with the
 * radius.
 */
package com.ss.android.essay.lib.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Box blur in plain Java, so it runs on every API level without RenderScript.
 */
public class BitmapBlur {

    /**
     * Draws src scaled into dest, then blurs dest in place with a horizontal and a vertical box
     * pass of the given radius in pixels. A radius below 1 leaves the scaled copy unblurred.
     */
    public static void blur(Context context, Bitmap src, Bitmap dest, int radius) {
        int width = dest.getWidth();
        int height = dest.getHeight();
        Canvas canvas = new Canvas(dest);
        // FILTER_BITMAP_FLAG smooths the scaling when src and dest sizes differ.
        canvas.drawBitmap(src, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (radius < 1) {
            return;
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        dest.getPixels(pixels, 0, width, 0, 0, width, height);
        // First pass: lines are rows (length width, step 1, the next row width pixels on); second
        // pass: lines are columns (length height, step width, the next column 1 on), reading the
        // row result from buffer.
        boxPass(pixels, buffer, width, height, radius, 1, width);
        boxPass(buffer, pixels, height, width, radius, width, 1);
        dest.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    /**
     * Averages each pixel with radius neighbours on both sides along one direction. Lines are
     * lineCount long, step apart within a line and lineStep apart between lines; edges repeat the
     * border pixel.
     */
    private static void boxPass(int[] in, int[] out, int lineLength, int lineCount, int radius,
            int step, int lineStep) {
        // E.g. radius 2 gives a window of 5 pixels.
        int window = radius * 2 + 1;
        for (int line = 0; line < lineCount; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            // Seeds the sum for pixel 0 over indices -radius..radius; negative ones clamp to 0, so
            // the border pixel counts radius+1 times.
            for (int i = -radius; i <= radius; i++) {
                int c = in[base + clamp(i, lineLength) * step];
                // >>> keeps alpha unsigned; with >> an alpha of 0xff would read as -1.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < lineLength; i++) {
                // Integer division truncates, so each channel can lose up to 1 per pass.
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: drops the pixel at i-radius and adds the one at
                // i+radius+1, both clamped, so the sum is ready for pixel i+1.
                int leaving = in[base + clamp(i - radius, lineLength) * step];
                int entering = in[base + clamp(i + radius + 1, lineLength) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
