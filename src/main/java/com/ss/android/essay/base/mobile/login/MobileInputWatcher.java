/*
 * Listens to MobileInputFragment's mobile field and updates its nextButton after each edit; the
 * other two callbacks are empty and a null button is skipped.
 */
package com.ss.android.essay.base.mobile.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

/**
 * Keeps the next button enabled only while the mobile field holds text.
 */
class MobileInputWatcher implements TextWatcher {
    final MobileInputFragment fragment;

    MobileInputWatcher(MobileInputFragment f) {
        fragment = f;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (fragment.nextButton != null) {
            // Blanks are not trimmed here, so a single space already enables the button.
            fragment.nextButton.setEnabled(!TextUtils.isEmpty(s));
        }
    }
}
