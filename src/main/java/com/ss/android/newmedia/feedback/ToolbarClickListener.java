/*
 * Click listener that forwards every click to the activity's handleToolbarClick, whichever view
 * was clicked.
 */
package com.ss.android.newmedia.feedback;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {

    final SubmitFeedbackActivity activity;

    ToolbarClickListener(SubmitFeedbackActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.handleToolbarClick();
    }
}
