/*
 * Disables the resend button at once to block repeated taps, then asks presenter3 to send a new
 * code with a null argument.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

class ResendClickListener implements View.OnClickListener
{
    final MobileCodePasswordFragment fragment;

    ResendClickListener(MobileCodePasswordFragment f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.resendButton.setEnabled(false);
        fragment.presenter3.sendCode(null);
    }
}
