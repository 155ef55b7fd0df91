/*
 * Routes back-button clicks to the activity's onBackClick, which by default runs onBackPressed.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final BaseTitleBarActivity activity;

    BackClickListener(BaseTitleBarActivity baseTitleBarActivity) {
    	activity = baseTitleBarActivity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackClick();
    }
}
