/*
 * Screen where the user enters the received code and a new password. onCreateView binds the views,
 * and onActivityCreated, which needs them, then wires the watcher, the validator, the resend
 * countdown and the click listeners. The countdown is cancelled in onPause and updated in
 * onResume, and startCountdown restarts it from the presenter's last send time. Submitting goes
 * through NextClickListener to submitCode, which forwards to presenter3 only while the fragment is
 * active.
 */
package com.ss.android.essay.base.mobile.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.InputValidator;
import com.ss.android.common.util.RichTextBuilder;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.countdown.CountdownTimer;
import com.ss.android.mobilelib.presenter.MobilePresenter;
import com.ss.android.mobilelib.view.BindMobileView;

/**
 * Screen for entering the received code and a new password; subclasses supply onInputInvalid. The
 * helper listener classes read these fields directly, so those fields must stay visible to the
 * package.
 */
public abstract class MobileCodePasswordFragment extends BaseMobileFragment implements BindMobileView
{
    // /////////////////////////////////////////////////////////////////////////
    //
    // Fragment related
    //
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.mobile_code_password_fragment, container, false);
        nextButton = (TextView) v.findViewById(R.id.next_btn);
        codeInput = (EditText) v.findViewById(R.id.code_input);
        passwordInput = (EditText) v.findViewById(R.id.password_input);
        passwordFrame = v.findViewById(R.id.password_frame);
        resendButton = (TextView) v.findViewById(R.id.resend_btn);
        promptView = (TextView) v.findViewById(R.id.prompt);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // presenter3 is set only when the base presenter is a MobilePresenter; the prompt, the
        // countdown, resend and submit all go through it.
        if (presenter instanceof MobilePresenter)
        {
            presenter3 = (MobilePresenter)presenter;
        }
        attachFocusListener(codeInput);
        // A single watcher serves both fields, so an edit to either one re-evaluates the next
        // button.
        CodePasswordWatcher watcher = new CodePasswordWatcher(this);
        codeInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);
        // The validator only checks that the fields are not empty; NextClickListener runs it
        // before any submit.
        validator = InputValidator.with(getActivity())
                .notEmpty(codeInput, R.string.error_code_empty)
                .notEmpty(passwordInput, R.string.error_password_empty);

        // setup view
        titleView.setText(R.string.find_password);
        nextButton.setText(R.string.btn_login);
        // The prompt reads reset_password_prompt1, then the mobile number from presenter3, then
        // reset_password_prompt2.
        promptView.setText(new RichTextBuilder()
                .append(getString(R.string.reset_password_prompt1))
                .append(presenter3.getMobile())
                .append(getString(R.string.reset_password_prompt2))
                .build());
        // setup countdown timer
        resendTimer = new CountdownTimer(presenter3.getLastSendTime(),
                presenter3.getRetryTime(), new ResendCallback(this));
        // ResendClickListener disables the button and asks presenter3 for a new code;
        // ResendCallback re-enables it when the countdown reaches zero.
        resendButton.setOnClickListener(new ResendClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        // This mirrors CodePasswordWatcher, which fires only on later edits, so text that is
        // already present sets the button's first state here.
        if (passwordInput != null && !TextUtils.isEmpty(passwordInput.getText()) &&
                codeInput != null && !TextUtils.isEmpty(codeInput.getText()))
        {
            nextButton.setEnabled(true);
        } else
        {
            nextButton.setEnabled(false);
        }

        promptView.setText(new RichTextBuilder()
                .append(getString(R.string.reset_password_prompt1))
                .append(presenter3.getMobile())
                .append(getString(R.string.reset_password_prompt2))
                .build());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // resendTimer is created in onActivityCreated, so both lifecycle callbacks check it before
        // use.
        if (resendTimer != null)
        {
            resendTimer.update();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (resendTimer != null)
        {
            resendTimer.cancel();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // BindMobileView callback
    //
    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onCodeSent()
    {
    }

    @Override
    public void startCountdown()
    {
        // Restarts the timer from presenter3's current last-send time and retry time, so the
        // countdown follows the newest send.
        resendTimer.restart(presenter3.getLastSendTime(), presenter3.getRetryTime());
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // helper method
    //
    // /////////////////////////////////////////////////////////////////////////

    protected void submitCode(String code, String password, String captcha)
    {
        // Nothing is sent unless isActive() is true and presenter3 was set in onActivityCreated;
        // otherwise the call is silently ignored.
        if (isActive() && presenter3 != null)
        {
            // send request
            presenter3.submit(code, password, captcha);
        }
    }

    // /////////////////////////////////////////////////////////////////////////

    protected abstract void onInputInvalid();

    // /////////////////////////////////////////////////////////////////////////
    //
    // data member
    //
    // /////////////////////////////////////////////////////////////////////////

    MobilePresenter presenter3;
    protected TextView promptView;
    protected EditText codeInput;
    protected EditText passwordInput;
    protected View passwordFrame;
    TextView resendButton;
    protected TextView nextButton;
    /**
     * Built in onActivityCreated and read by NextClickListener.
     */
    protected InputValidator validator;
    /**
     * Private, because only this class creates, updates, cancels and restarts the countdown.
     */
    private CountdownTimer resendTimer;
}
