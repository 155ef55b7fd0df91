/*
 * Opens the soft keyboard on the description input as soon as its dialog appears, using the
 * helper's activity only to reach the input method service.
 */
package com.ss.android.sdk.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses the description input and opens the keyboard once the dialog shows.
 */
class DescriptionShowListener implements DialogInterface.OnShowListener {
    final AvatarHelper helper;
    final EditText input;

    DescriptionShowListener(AvatarHelper helper, EditText input) {
        this.helper = helper;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Focus comes first because showSoftInput acts on the view that holds focus.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) helper.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
