/*
 * Reacts only after each edit of PMSessionFragment's input and sets the selected state of its
 * sendButton; a null button is left alone.
 */
package com.ss.android.essay.base.pm.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the send button as selected while the input holds more than blanks. Sending stays
 * possible either way; sendText rejects blank input with a toast.
 */
class PMSessionTextWatcher implements TextWatcher {
    final PMSessionFragment fragment;

    PMSessionTextWatcher(PMSessionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.sendButton != null) {
            // trim drops spaces and newlines alike, so "  \n" leaves the button unselected while "
            // hi " selects it.
            fragment.sendButton.setSelected(s.toString().trim().length() > 0);
        }
    }
}
