/*
 * Delayed check that posts message 13 to the activity's UI handler if authorization has not
 * started by the time it runs.
 */
package com.ss.android.sdk.activity;

class SendMessageRunnable implements Runnable {

    SendMessageRunnable(AuthorizeActivity authActivity) {
        activity = authActivity;
    }

    @Override
    public void run() {
        if(!activity.authStarted)
            activity.uiHandler.sendEmptyMessage(13);
    }

    final AuthorizeActivity activity;
}
