/*
 * Opens the soft keyboard on the dialog's input field once the dialog is shown.
 */
package com.ss.android.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardListener implements DialogInterface.OnShowListener {

	final EditText inputText;
	final AccountSettingsFragment fragment;

    ShowKeyboardListener(AccountSettingsFragment this$0, EditText inputText) {
        fragment = this$0;
        this.inputText = inputText;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Context activity = fragment.getActivity();
        if (activity != null) {
            // Waiting for onShow means the field is on screen when the keyboard is requested; if
            // the fragment has no activity, nothing happens.
            InputMethodManager inputManager = (InputMethodManager)activity.getSystemService("input_method");
            inputManager.showSoftInput(inputText, 0);
        }
    }
}
