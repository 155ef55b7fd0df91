/*
 * Enables MobileLoginFragment's login button only when both the mobile field and the password
 * field are non-empty. One instance watches both fields and re-checks after every edit.
 */
package com.ss.android.essay.base.mobile.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class LoginWatcher implements TextWatcher {
    final MobileLoginFragment fragment;

    LoginWatcher(MobileLoginFragment f) {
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
        if (fragment.loginButton != null) {
            // Only emptiness is checked here; the length rule is left to the validator that login
            // runs when the button is tapped.
            if (fragment.passwordInput != null
                    && !TextUtils.isEmpty(fragment.passwordInput.getText()) && fragment.mobileInput != null
                    && !TextUtils.isEmpty(fragment.mobileInput.getText())) {
                fragment.loginButton.setEnabled(true);
            } else {
                fragment.loginButton.setEnabled(false);
            }
        }
    }
}
