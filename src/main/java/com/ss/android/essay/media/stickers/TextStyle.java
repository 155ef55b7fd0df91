/*
 * Holds the colour and four insets a bubble sticker applies to its text; all fields are fixed at
 * construction.
 */
package com.ss.android.essay.media.stickers;

/**
 * How text sits in a bubble sticker: its colour, and the insets in bubble-bitmap pixels that
 * keep it inside the bubble's drawn area.
 */
public class TextStyle {
    public final int color;
    /**
     * StickersFrameLayout passes the insets to setPadding in left, top, right, bottom order.
     */
    public final float paddingLeft;
    public final float paddingTop;
    public final float paddingRight;
    public final float paddingBottom;

    public TextStyle(int color, float paddingLeft, float paddingTop, float paddingRight, float paddingBottom) {
        this.color = color;
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }
}
