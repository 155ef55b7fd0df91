package com.ss.android.essay.base.mobile.login;

import android.view.View;

class LoginClickListener implements View.OnClickListener
{
    final MobileLoginFragment fragment;

    LoginClickListener(MobileLoginFragment f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        // login both validates the input and submits the login.
        fragment.login();
    }
}
