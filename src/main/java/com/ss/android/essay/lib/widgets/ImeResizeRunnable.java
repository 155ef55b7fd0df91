/*
 * Infers keyboard state from one height change. A drop of more than 100 px reports shown, and a
 * height within 150 px of the display after a nonzero old height reports hidden. On a 1920
 * display, 1800 to 1000 means shown and 1000 to 1800 means hidden.
 */
package com.ss.android.essay.lib.widgets;

class ImeResizeRunnable implements Runnable {

    final ImeFrameLayout layout;
    final int oldHeight;
    final int height;

    ImeResizeRunnable(ImeFrameLayout layout, int oldHeight, int height) {
        this.layout = layout;
        this.oldHeight = oldHeight;
        this.height = height;
    }

    @Override
    public void run() {
        if (layout.listener != null && oldHeight - height > 100) {
            layout.listener.onImeShown();
        }
        if (layout.listener != null && oldHeight != 0 && layout.getWindowHeight() - height < 150) {
            layout.listener.onImeHidden();
        }
    }
}
