/*
 * Delivers a released back press to the layout's listener when it runs, reading the listener at
 * that point so a cleared one is skipped.
 */
package com.ss.android.essay.lib.widgets;

class ImeBackRunnable implements Runnable {

    final ImeFrameLayout layout;

    ImeBackRunnable(ImeFrameLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        if (layout.listener != null)
            layout.listener.onImeBackPressed();
    }
}
