/*
 * Runnable posted by showKeyboardDelayed that asks the input method manager to show the soft
 * keyboard for the activity's name field.
 */
package com.ss.android.essay.base.mobile;

import android.view.inputmethod.InputMethodManager;

class ShowKeyboardTask implements Runnable {
    final EditProfileActivity activity;

    ShowKeyboardTask(EditProfileActivity paramEditProfileActivity) {
        this.activity = paramEditProfileActivity;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.activity.getSystemService("input_method")).showSoftInput(this.activity.nameInput, 1);
    }
}
