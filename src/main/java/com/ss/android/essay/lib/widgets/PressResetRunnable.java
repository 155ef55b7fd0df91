/*
 * Ends a press on a TwoWayView: sets touchMode to -1, unpresses the view and the child, runs the
 * pending action only if dataChanged is false, and finally clears touchModeReset.
 */
package com.ss.android.essay.lib.widgets;

import android.view.View;

class PressResetRunnable implements Runnable{

    final TwoWayView view;
    final View childView;
    final TwoWayView.PendingAction pendingAction;

    PressResetRunnable(TwoWayView view, View childView, TwoWayView.PendingAction pendingAction) {
        this.view = view;
        this.childView = childView;
        this.pendingAction = pendingAction;
    }

    @Override
    public void run() {

        view.touchMode = -1;
        view.setPressed(false);
        childView.setPressed(false);
        if (!view.dataChanged) {
            pendingAction.run();
        }
        view.touchModeReset = null;
    }
}
