/*
 * Holds what a sticker shows: bitmap, text, style, mirroring and visibility.
 */
package com.ss.android.essay.media.stickers;

import android.graphics.Bitmap;
import android.graphics.Color;

public class StickerInfo implements Cloneable {
	public boolean mirrored;
	public Bitmap bitmap;
	public String text;
	
	public TextStyle textStyle = new TextStyle(Color.BLACK, 0f, 0f, 0f, 0f);
    public boolean visible = true;

    /**
     * This is a shallow copy: the bitmap and textStyle objects are shared with the original, and
     * the result is always a plain StickerInfo, even for subclasses.
     */
    protected StickerInfo copy() {
        StickerInfo info = new StickerInfo();
        info.bitmap = bitmap;
        info.text = text;
        info.textStyle = textStyle;
        info.mirrored = mirrored;
        info.visible = visible;
        return info;
    }

    @Override
    protected Object clone() {
        return copy();
    }
}
