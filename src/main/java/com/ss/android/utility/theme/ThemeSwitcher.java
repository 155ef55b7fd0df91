/*
 * Adds a full-window cover to the decor view, fades it from opaque to transparent over 400 ms,
 * then removes it.
 */
package com.ss.android.utility.theme;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Softens a day/night switch: a layer in the color of the mode switched to covers the window
 * and fades out while the screen redraws in the new colors.
 */
public class ThemeSwitcher {

    private static final int COLOR_NIGHT = 0xFF000000;
    private static final int COLOR_DAY = 0xFFFFFFFF;

    public static void switchNightMode(Activity activity, boolean nightMode) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final View cover = new View(activity);
        // Black for night and white for day: the colors of the mode being switched to.
        cover.setBackgroundColor(nightMode ? COLOR_NIGHT : COLOR_DAY);
        decor.addView(cover, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cover.animate().alpha(0f).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Removing the cover in the end action keeps covers from piling up in the view
                // tree.
                decor.removeView(cover);
            }
        });
    }
}
