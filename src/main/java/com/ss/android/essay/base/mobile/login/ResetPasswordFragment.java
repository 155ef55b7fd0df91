/*
 * Second step of password recovery, driven by ForgetPasswordPresenter. When the reset succeeds, it
 * reports an event and shows a toast. It then gives the returned account to SpipeDataManager as a
 * login-result Message and finishes MobileActivity with RESULT_OK.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ss.android.common.util.RichTextBuilder;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.MobileActivity;
import com.ss.android.mobilelib.presenter.BasePresenter;
import com.ss.android.mobilelib.presenter.ForgetPasswordPresenter;
import com.ss.android.mobilelib.view.ForgetPasswordView;
import com.ss.android.sdk.app.AccountSyncThread;
import com.ss.android.sdk.app.SpipeDataManager;

/**
 * “找回密码”的第二步
 */
public class ResetPasswordFragment extends MobileCodePasswordFragment implements ForgetPasswordView {
    
    /**
     * Typed alias used to read the number for the prompt.
     */
    private ForgetPasswordPresenter forgetPasswordPresenter;
    
    @Override
    public void onPasswordReset(AccountSyncThread.AccountCallback account) {
        eventLogger.report(getActivity(), "reset_password_next");
        
        // 重置密码成功后，通知登录结果并关闭界面
        ViewUtils.showToast(getActivity(), R.string.change_password_success);
        // The Message has what 1001, the account as obj, and a Handler bound to the calling
        // thread's looper.
        SpipeDataManager.getInstance().handleLoginResult(
                Message.obtain(new Handler(Looper.myLooper()), 1001, account));
        
        // The result is set after the login result has been handed over.
        MobileActivity activity = (MobileActivity) getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
    
    @Override
    protected BasePresenter createPresenter() {
        forgetPasswordPresenter = new ForgetPasswordPresenter(getActivity(), this);
        return forgetPasswordPresenter;
    }

    /**
     * No events are reported for invalid input on this screen.
     */
    @Override
    protected void onInputInvalid() {

    }
    
    @Override
    public void onResetFailed() {
        eventLogger.report(getActivity(), "reset_password_next_error");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        titleView.setText(R.string.find_password);
        passwordInput.setHint(R.string.password_register_hint);
        nextButton.setText(R.string.confirm);
        // The prompt reads as register_prompt1, then the mobile number, then register_prompt2.
        promptView.setText(new RichTextBuilder()
                .append(getString(R.string.register_prompt1))
                .append(forgetPasswordPresenter.getMobile())
                .append(getString(R.string.register_prompt2))
                .build());
    }
    
}
