/*
 * Click listener that forwards every click to the activity's submitFeedback, whichever view was
 * clicked.
 */
package com.ss.android.newmedia.feedback;

import android.view.View;

class SubmitClickListener implements View.OnClickListener {

    final SubmitFeedbackActivity activity;

    SubmitClickListener(SubmitFeedbackActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.submitFeedback();
    }
}
