package com.ss.android.essay.base.mobile.login;

import android.view.View;

class MobileNextClickListener implements View.OnClickListener
{
    final MobileInputFragment fragment;

    MobileNextClickListener(MobileInputFragment f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        // Invalid input is only reported; valid input hides the keyboard and sends the code.
        boolean b = fragment.validator.validate();
        if (!b)
        {
            fragment.onInputInvalid();

        } else
        {
            fragment.hideKeyboard(fragment.mobileInput);
            fragment.sendCode();
        }
    }
}
