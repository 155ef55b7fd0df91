/*
 * Presenter for binding the mobile number held in MobileStateModel through changeMobile. sendCode
 * requests a code of type 9 for that number, and submit sends the number with the account,
 * credential and captcha. MobilePresenter.handleMsg routes the reply to onResult or onFailure. On
 * success the returned mobile is saved to UserModel and the view is told the bind succeeded; on
 * failure the view gets onBindFailed.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;

import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.view.ChangeMobileView;
import com.ss.android.mobilelib.model.UserModel;

public class ChangeMobilePresenter extends MobilePresenter {
    private ChangeMobileView view;

    public ChangeMobilePresenter(Context context, ChangeMobileView view) {
        super(context, view);
        this.view = view;
    }

    @Override
    protected void onResult(MobileApi.ApiResult result) {
        if (!isActive()) {
            return;
        }
        // Only a ChangeMobileResult is handled; replies for other requests are ignored here.
        if (result instanceof MobileApi.ChangeMobileResult) {
            hideProgress();
            UserModel.getInstance().saveMobile(getContext(),
                    ((MobileApi.ChangeMobileResult) result).mobile);
            view.onBindSuccess();
        }
    }

    @Override
    public void sendCode(String captcha) {
        if (!isActive()) {
            return;
        }
        showProgress();
        api.sendCode(handler, state.getMobile(), captcha, 9);
    }

    /**
     * For type 9 the entered code is the captcha for resending the code. For any other type the
     * last submit is retried with the stored account and credential, which are still null if
     * submit was never called.
     */
    @Override
    public void handleCode(String code, int type) {
        if (type == 9) {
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
        // Remembered before the request so that handleCode can resubmit them once a captcha is
        // entered.
        this.account = account;
        this.credential = credential;
        api.changeMobile(handler, state.getMobile(), account, credential, captcha);
    }

    @Override
    protected void onFailure(MobileApi.ApiResult result) {
        if (!isActive()) {
            return;
        }
        if (result instanceof MobileApi.ChangeMobileResult) {
            hideProgress();
            view.onBindFailed();
        }
    }
}
