/*
 * Presenter for the password-recovery flow on the mobile number held in MobileStateModel. sendCode
 * requests a code of type 5 for that number, and submit calls forgetPassword with the number,
 * account, credential and captcha. The reply reaches onResult or onFailure through
 * MobilePresenter.handleMsg. On success the returned mobile is saved to UserModel and the view
 * gets onPasswordReset with the returned account.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;

import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.view.ForgetPasswordView;
import com.ss.android.mobilelib.model.UserModel;

public class ForgetPasswordPresenter extends MobilePresenter {
    private ForgetPasswordView view6;

    public ForgetPasswordPresenter(Context context, ForgetPasswordView view) {
        super(context, view);
        view6 = view;
    }

    @Override
    protected void onResult(MobileApi.ApiResult result) {
        if (!isActive()) {
            return;
        }
        // Replies whose result is not a ForgetPasswordResult are ignored here.
        if (result instanceof MobileApi.ForgetPasswordResult) {
            hideProgress();
            UserModel.getInstance().saveMobile(getContext(),
                    ((MobileApi.ForgetPasswordResult) result).mobile);
            // A successful reset signs the user in with the returned account.
            view6.onPasswordReset(((MobileApi.ForgetPasswordResult) result).account);
        }
    }

    @Override
    public void sendCode(String captcha) {
        if (!isActive()) {
            return;
        }
        showProgress();
        api.sendCode(handler, state.getMobile(), captcha, 5);
    }

    @Override
    public void handleCode(String code, int type) {
        // For type 5 the entered code is the captcha for resending the code. Otherwise
        // forgetPassword is resubmitted with the account and credential stored by the previous
        // submit.
        if (type == 5) {
            sendCode(code);
        } else {
            submit(account, credential, code);
        }
    }

    @Override
    public void submit(String account, String credential, String captcha) {
        if (!isActive()) {
            return;
        }
        showProgress();
        api.forgetPassword(handler, state.getMobile(), account, credential, captcha);
        // Kept so that handleCode can repeat this submit when a captcha is required.
        this.account = account;
        this.credential = credential;
    }

    @Override
    protected void onFailure(MobileApi.ApiResult result) {
        if (!isActive()) {
            return;
        }
        // A failed request is reported through onResetFailed.
        if (result instanceof MobileApi.ForgetPasswordResult) {
            hideProgress();
            view6.onResetFailed();
        }
    }
}
