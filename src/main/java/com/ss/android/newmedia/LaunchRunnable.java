/*
 * When run, calls the controller's notifyCacheSizeCalculated; it holds no other state.
 */
package com.ss.android.newmedia;

class LaunchRunnable implements Runnable {

    final AppConfig controller;
    
    LaunchRunnable(AppConfig controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.notifyCacheSizeCalculated();
    }

}
