/*
 * Listens to the name field of EditProfileActivity and drives the activity's finishButton from the
 * text after each edit; only afterTextChanged does any work.
 */
package com.ss.android.essay.base.mobile;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the finish button enabled only while the name field holds more than blanks.
 */
class NameTextWatcher implements TextWatcher {
    final EditProfileActivity activity;

    NameTextWatcher(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (activity.finishButton != null) {
            // Trimming makes a name of only spaces count as empty, so "  " disables the button and
            // " a " enables it.
            activity.finishButton.setEnabled(s.toString().trim().length() > 0);
        }
    }
}
