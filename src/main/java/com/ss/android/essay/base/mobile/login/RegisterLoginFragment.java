/*
 * Second step of registration: a code-and-password form driven by ResetPasswordPresenter. Empty
 * fields are reported as separate events. On login success it reports an event and starts profile
 * editing with the returned account. It then finishes MobileActivity with RESULT_OK and an empty
 * Intent.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.common.util.RichTextBuilder;
import com.ss.android.common.util.StringUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.MobileActivity;
import com.ss.android.essay.base.mobile.MobileLauncher;
import com.ss.android.mobilelib.presenter.BasePresenter;
import com.ss.android.mobilelib.presenter.ResetPasswordPresenter;
import com.ss.android.mobilelib.view.ResetPasswordView;
import com.ss.android.sdk.app.AccountSyncThread;

public class RegisterLoginFragment extends MobileCodePasswordFragment implements ResetPasswordView {
    
    /**
     * Typed alias used to read the mobile number for the prompt.
     */
    private ResetPasswordPresenter resetPasswordPresenter;
    
    @Override
    public void onLoginSuccess(AccountSyncThread.AccountCallback account) {
        eventLogger.report(getActivity(), "register_login_success");
        // The profile editor is started before this activity finishes.
        MobileLauncher.startEditProfile(getActivity(), account);
        
        MobileActivity activity = (MobileActivity) getActivity();
        // Unlike the bind and reset screens, this result carries an empty Intent.
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
    
    @Override
    protected BasePresenter createPresenter() {
        resetPasswordPresenter = new ResetPasswordPresenter(getActivity(), this);
        return resetPasswordPresenter;
    }
    
    @Override
    protected void onInputInvalid() {
        // Only a rejected validator sends events; an empty code and an empty password together
        // send both register_login_noauth and register_login_nopsw.
        if (!validator.isValid()) {
            // 验证码为空
            if (StringUtils.isEmpty(codeInput.getText().toString())) {
                eventLogger.report(getActivity(), "register_login_noauth");
            }
            // 密码为空
            if (StringUtils.isEmpty(passwordInput.getText().toString())) {
                eventLogger.report(getActivity(), "register_login_nopsw");
            }
        }
    }
    
    @Override
    public void onLoginFailed() {
        eventLogger.report(getActivity(), "register_login_fail");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        titleView.setText(R.string.register_by_mobile_title);
        passwordInput.setHint(R.string.password_register_hint);
        // The button text is read from resources directly rather than by resource id.
        nextButton.setText(getResources().getString(R.string.label_commit));
        // The prompt reads as register_prompt1, then the mobile number, then register_prompt2; the
        // presenter exists because super created it.
        promptView.setText(new RichTextBuilder()
                .append(getString(R.string.register_prompt1))
                .append(resetPasswordPresenter.getMobile())
                .append(getString(R.string.register_prompt2))
                .build());
    }
    
}
