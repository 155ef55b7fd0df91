/*
 * Runs after a focus change has been posted. If the fragment is still attached and its view is
 * valid, it asks the input method to show the keyboard for the listener's view.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable implements Runnable {
    
    final FocusChangeListener listener;
    
    ShowKeyboardRunnable(FocusChangeListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        // This run happens after the post, so the fragment may have lost its activity or view in
        // the meantime.
        if (listener.fragment.getActivity() != null
                && listener.fragment.isViewValid()) {
            InputMethodManager imm = (InputMethodManager) listener.fragment.getActivity()
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not coming directly from the user.
            imm.showSoftInput(listener.view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
    
}
