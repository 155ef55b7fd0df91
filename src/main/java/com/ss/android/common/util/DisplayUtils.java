/*
 * Reads the display's current size into a Point and returns only its horizontal pixel count.
 */
package com.ss.android.common.util;

import android.graphics.Point;
import android.view.Display;

public class DisplayUtils {

    /**
     * The width in pixels of the display's usable area.
     */
    public static int getScreenWidth(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
