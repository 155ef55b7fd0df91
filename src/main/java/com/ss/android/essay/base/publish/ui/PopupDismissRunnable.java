/*
 * Deferred step of popup dismissal: run shows the keyboard through the activity held by the
 * listener that posted it.
 */
package com.ss.android.essay.base.publish.ui;

class PopupDismissRunnable implements Runnable {

    final PopupDismissListener parent;


    PopupDismissRunnable(final PopupDismissListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.showKeyboard();
    }


}
