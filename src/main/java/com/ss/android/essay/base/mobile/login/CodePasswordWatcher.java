/*
 * Keeps the next button of MobileCodePasswordFragment enabled only while both the code field and
 * the password field hold text. One instance is registered on both fields, so an edit to either
 * one re-runs the check.
 */
package com.ss.android.essay.base.mobile.login;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class CodePasswordWatcher implements TextWatcher
{
    final MobileCodePasswordFragment fragment;

    CodePasswordWatcher(MobileCodePasswordFragment f)
    {
        fragment = f;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Each view is assigned in onCreateView and is null before then, so each one is checked
        // before use.
        if (fragment.nextButton != null)
        {
            if (fragment.passwordInput != null && !TextUtils.isEmpty(fragment.passwordInput.getText()) &&
                    fragment.codeInput != null && !TextUtils.isEmpty(fragment.codeInput.getText()))
            {
                fragment.nextButton.setEnabled(true);
            } else
            {
                fragment.nextButton.setEnabled(false);
            }
        }
    }
}
