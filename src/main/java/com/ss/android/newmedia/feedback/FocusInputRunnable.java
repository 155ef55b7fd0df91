/*
 * Runnable that moves focus to the activity's content field and asks for the soft keyboard
 * implicitly, but only if focus was taken and an input method manager is available.
 */
package com.ss.android.newmedia.feedback;

import android.view.inputmethod.InputMethodManager;

class FocusInputRunnable implements Runnable {

    final SubmitFeedbackActivity activity;

    FocusInputRunnable(SubmitFeedbackActivity activity) {

        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.contentEdit.requestFocus() && activity.inputMethodManager != null) {
            activity.inputMethodManager.showSoftInput(activity.contentEdit,
                                     InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
