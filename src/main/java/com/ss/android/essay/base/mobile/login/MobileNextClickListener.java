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
        // No request is sent here; the validation result only drives the keyboard and the progress
        // hooks.
        boolean b = fragment.validator.validate();
        if (!b)
        {
            fragment.showProgress();

        } else
        {
            fragment.hideKeyboard(fragment.mobileInput);
            fragment.hideProgress();
        }
    }
}
