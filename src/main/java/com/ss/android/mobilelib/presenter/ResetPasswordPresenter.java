/*
 * Presenter for the reset-password flow on the mobile number held in MobileStateModel. sendCode
 * requests a code of type 2, and submit calls resetPassword with the number, both passwords and
 * the captcha. Replies are routed to onResult or onFailure by MobilePresenter.handleMsg. On
 * success the returned mobile is saved to UserModel and the view gets onLoginSuccess with the
 * returned account; on failure it gets onLoginFailed.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;

import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.view.ResetPasswordView;
import com.ss.android.mobilelib.model.UserModel;

public class ResetPasswordPresenter extends MobilePresenter {
    private ResetPasswordView view5;

    public ResetPasswordPresenter(Context context, ResetPasswordView view) {
        super(context, view);
        view5 = view;
    }

    @Override
    protected void onResult(MobileApi.ApiResult result) {
        if (!isActive()) {
            return;
        }
        // Only a ResetPasswordResult is handled; other replies are ignored here.
        if (result instanceof MobileApi.ResetPasswordResult) {
            hideProgress();
            UserModel.getInstance().saveMobile(getContext(),
                    ((MobileApi.ResetPasswordResult) result).mobile);
            // A successful registration signs the user in with the returned account.
            view5.onLoginSuccess(((MobileApi.ResetPasswordResult) result).account);
        }
    }

    @Override
    public void sendCode(String captcha) {
        if (!isActive()) {
            return;
        }
        showProgress();
        api.sendCode(handler, state.getMobile(), captcha, 2);
    }

    @Override
    public void handleCode(String code, int type) {
        // For type 2 the code is the captcha for resending the code. Otherwise the last submit is
        // replayed from the account and credential fields.
        if (type == 2) {
            sendCode(code);
        } else {
            submit(account, credential, code);
        }
    }

    @Override
    public void submit(String password, String newPassword, String captcha) {
        if (!isActive()) {
            return;
        }
        showProgress();
        api.resetPassword(handler, state.getMobile(), password, newPassword, captcha);
        // The inherited account and credential fields hold the two passwords, so handleCode
        // replays them in the same order.
        this.account = password;
        this.credential = newPassword;
    }

    @Override
    protected void onFailure(MobileApi.ApiResult result) {
        if (!isActive()) {
            return;
        }
        // A failed registration is reported through onLoginFailed.
        if (result instanceof MobileApi.ResetPasswordResult) {
            hideProgress();
            view5.onLoginFailed();
        }
    }
}
