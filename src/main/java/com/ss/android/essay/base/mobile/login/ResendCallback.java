/*
 * Drives the resend button from the countdown. While time remains, the button shows the remaining
 * count and stays disabled; at zero or below, it shows the plain resend text and is enabled again.
 */
package com.ss.android.essay.base.mobile.login;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.countdown.CountdownTimer;

class ResendCallback implements CountdownTimer.CountdownListener
{
    final MobileCodePasswordFragment fragment;

    ResendCallback(MobileCodePasswordFragment f)
    {
        fragment = f;
    }

    @Override
    public void onTick(long timeCountdown)
    {
        // For example, onTick(5) shows the timed text with 5, while onTick(0) re-enables the
        // button.
        if (timeCountdown > 0)
        {
            // update text
            fragment.resendButton.setText(fragment.getString(R.string.resend_info_time,
                    timeCountdown));
            // disable button
            fragment.resendButton.setEnabled(false);
        } else
        {
            // update text
            fragment.resendButton.setText(R.string.resend_info);
            // enable button
            fragment.resendButton.setEnabled(true);
        }
    }
}
