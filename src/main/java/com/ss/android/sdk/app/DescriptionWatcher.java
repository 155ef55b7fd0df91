/*
 * Updates a counter label after every edit of the description, passing 100 minus the current
 * length into leftFormat as its single argument.
 */
package com.ss.android.sdk.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Keeps the remaining-count label of the description dialog at 100 minus the typed length.
 */
class DescriptionWatcher implements TextWatcher {
    final AvatarHelper helper;
    final TextView leftView;
    final String leftFormat;

    DescriptionWatcher(AvatarHelper helper, TextView leftView, String leftFormat) {
        this.helper = helper;
        this.leftView = leftView;
        this.leftFormat = leftFormat;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only afterTextChanged does work, as it sees the final text; e.g. 30 characters typed
        // puts 70 into the label, and 105 characters would give -5.
        leftView.setText(String.format(leftFormat, 100 - s.length()));
    }
}
