/*
 * When run, calls the controller's checkUpdateHint for the activity from controller.activityRef.
 * It does so only if that activity still exists, implements ActivityInterface and reports itself
 * active; otherwise it does nothing.
 */
package com.ss.android.newmedia;

import android.app.Activity;

import com.ss.android.common.app.ActivityInterface;

class ResumeCheckRunnable implements Runnable {
    
    final AppConfig controller;

    ResumeCheckRunnable(AppConfig controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.activityRef != null) {
            Activity activity = controller.activityRef.get();
            if (activity != null && activity instanceof ActivityInterface) {
                final ActivityInterface intf = (ActivityInterface) activity;
                if (intf.isActive())
                    controller.checkUpdateHint(activity);
            }
        }
    }

}
