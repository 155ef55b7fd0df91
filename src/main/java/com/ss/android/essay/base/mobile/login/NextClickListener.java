/*
 * Next button on the code and password screen. After calling onInputInvalid it runs the validator,
 * and only on success does it hide the keyboard and submit the code and password with a null
 * captcha.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

class NextClickListener implements View.OnClickListener
{
    final MobileCodePasswordFragment fragment;

    NextClickListener(MobileCodePasswordFragment f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.onInputInvalid();
        if (fragment.validator.validate())
        {
            fragment.hideKeyboard(fragment.passwordInput);
            fragment.submitCode(fragment.codeInput.getText().toString(),
                    fragment.passwordInput.getText().toString(), null);
        }
    }
}
