/*
 * Measures wrapped text by building a StaticLayout with the caller's paint and spacing settings
 * and reading its height, without drawing anything.
 */
package com.ss.android.common.util;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

public class TextLayoutUtils {

    /**
     * The height the text takes when laid out at width with these settings; 0 for no text.
     */
    public static int getTextHeight(CharSequence text, int width, TextPaint paint, Layout.Alignment alignment,
                                    float spacingMult, float spacingAdd, boolean includePad,
                                    TextUtils.TruncateAt ellipsize, int ellipsizedWidth) {
        // A width of zero or less cannot lay out text, so it returns 0, as for empty text.
        if (TextUtils.isEmpty(text) || width <= 0) {
            return 0;
        }
        // The whole text, from 0 to its length, is laid out, so the height grows with every
        // wrapped line.
        StaticLayout layout = new StaticLayout(text, 0, text.length(), paint, width, alignment, spacingMult,
                spacingAdd, includePad, ellipsize, ellipsizedWidth);
        return layout.getHeight();
    }
}
