/*
 * Handles the forget-password link. It logs a "forget_password" event, hides the keyboard and
 * switches to FindPasswordFragment, passing the typed number under the "mobile" key.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

import com.ss.android.essay.base.mobile.navigation.FragmentBuilder;

class ForgetPasswordClickListener implements View.OnClickListener
{
    final MobileLoginFragment fragment;

    ForgetPasswordClickListener(MobileLoginFragment f)
    {
        fragment = f;
    }

    @Override
    public void onClick(View v)
    {
        fragment.eventLogger.report(fragment.getActivity(), "forget_password");
        fragment.hideKeyboard(fragment.mobileInput);
        // The number is read as a String at click time, so later edits to the field do not reach
        // the new screen.
        fragment.switchFragment(
                FragmentBuilder.newBuilder(FindPasswordFragment.class)
                        .putString("mobile", fragment.mobileInput.getText().toString()).build(), false);
    }
}
