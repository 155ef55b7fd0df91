/*
 * Keeps a list of edit frames and, for a video frame index, draws the stickers of the covering
 * edit frame into a bitmap. Drawing is serialized on the muxer, because one Matrix and one
 * TextPaint are shared by every bubble sticker it draws. close drops the frames, after which every
 * draw is a no-op.
 */
package com.ss.android.essay.media.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextPaint;

import com.ss.android.essay.media.StickerFrame;
import com.ss.android.essay.media.io.EditFile;
import com.ss.android.essay.media.io.MediaFile;
import com.ss.android.essay.media.stickers.BubbleRenderer;
import com.ss.android.essay.media.stickers.StickerEditInfo;
import com.ss.android.essay.media.stickers.StickerItem;

import java.util.List;

/**
 * Draws the stickers of the edit frames onto video frames. Thumbnails pass their own scale and
 * offset; the native player and writer use the muxer's scale and position, which map the sticker
 * canvas onto the video's pixels.
 */
public class VideoMuxer {
    /**
     * Null when built from a file without edit info, or after close; draws then do nothing.
     */
    private StickerFrame[] frames;
    private float scale = 1f;
    private int positionX;
    private int positionY;
    private final Matrix matrix = new Matrix();
    private final TextPaint textPaint = new TextPaint();

    public VideoMuxer(StickerFrame[] frames) {
        this.frames = frames;
    }

    /**
     * Uses the edit frames of the file's edit info.
     */
    public VideoMuxer(MediaFile mediaFile) {
        EditFile editFile = mediaFile.getEditFile();
        this.frames = editFile == null ? null : editFile.getEditInfo();
    }

    /**
     * Sticker canvas pixels per video pixel, e.g. 0.5 when the preview shows the video twice as
     * large.
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Top-left of the video within the sticker canvas.
     */
    public void setPosition(int x, int y) {
        positionX = x;
        positionY = y;
    }

    /**
     * Draws the stickers of the edit frame that covers video frame frameIndex into bitmap, mapped
     * by the muxer's scale and position.
     */
    public void getMuxeFrame(int frameIndex, Bitmap bitmap) {
        // The position is negated because offsets are added to sticker coordinates: a sticker at x
        // 150 with positionX 50 and scale 2 lands at 200.
        getMuxeFrame(frameIndex, bitmap, scale, -positionX, -positionY);
    }

    /**
     * Draws the stickers of the edit frame that covers video frame frameIndex into bitmap. Sticker
     * coordinates are offset first and then multiplied by scale. Locked (deleted) frames and
     * frames without stickers leave the bitmap as it is.
     */
    public void getMuxeFrame(int frameIndex, Bitmap bitmap, float scale, float offsetX, float offsetY) {
        StickerFrame frame = findFrame(frameIndex);
        // Checked before the canvas is made, so skipped frames cost no allocation.
        if (frame == null || frame.isLocked() || !frame.hasStickers()) {
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        // Also keeps two threads from rebinding the shared matrix and paint in the middle of a
        // draw.
        synchronized (this) {
            for (StickerEditInfo info : frame.getStickers()) {
                StickerItem item = info.getStickerItem();
                // Stickers without a renderer or bounds are skipped.
                if (item == null || item.getBounds() == null) {
                    continue;
                }
                if (item instanceof BubbleRenderer) {
                    // Bound on every draw so text edited since the last frame is drawn.
                    ((BubbleRenderer) item).bind(info.getStickerInfo().bitmap, matrix, textPaint);
                }
                item.draw2(canvas, scale, offsetX, offsetY);
            }
        }
    }

    private StickerFrame findFrame(int frameIndex) {
        // Read once so a concurrent close cannot null the array in the middle of the loop.
        StickerFrame[] current = frames;
        if (current == null) {
            return null;
        }
        for (StickerFrame frame : current) {
            // Both ends are inclusive; the first frame whose range holds the index wins, and an
            // index past the last frame finds none.
            if (frameIndex >= frame.getSourceId() && frameIndex <= frame.getPosition()) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Forgets the frames; later calls draw nothing.
     */
    public void close() {
        frames = null;
    }
}
