/*
 * Presenter for changing the mobile number. sendCode requests a code of type 14 for the number
 * held in MobileStateModel, and submit calls modifyMobile with the account, credential and
 * captcha. Replies reach onResult or onFailure through MobilePresenter.handleMsg, and the view
 * gets onChangeSuccess or onChangeFailed.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;

import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.view.ModifyMobileView;

public class ModifyMobilePresenter extends MobilePresenter {
    private ModifyMobileView view;

    public ModifyMobilePresenter(Context context, ModifyMobileView view) {
        super(context, view);
        this.view = view;
    }

    @Override
    protected void onResult(MobileApi.ApiResult result) {
        if (!isActive()) {
            return;
        }
        if (result instanceof MobileApi.ModifyMobileResult) {
            hideProgress();
            view.onChangeSuccess();
        }
    }

    @Override
    public void sendCode(String captcha) {
        if (!isActive()) {
            return;
        }
        showProgress();
        api.sendCode(handler, state.getMobile(), captcha, 14);
    }

    @Override
    public void handleCode(String code, int type) {
        // For type 14 the code is the captcha for resending the code. Otherwise modifyMobile is
        // resubmitted with the stored account and credential.
        if (type == 14) {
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
        // Unlike the other MobilePresenter subclasses, the stored mobile number is not passed with
        // this request.
        api.modifyMobile(handler, account, credential, captcha);
        this.account = account;
        this.credential = credential;
    }

    @Override
    protected void onFailure(MobileApi.ApiResult result) {
        if (!isActive()) {
            return;
        }
        if (result instanceof MobileApi.ModifyMobileResult) {
            hideProgress();
            view.onChangeFailed();
        }
    }
}
