/*
 * Sends a code of type 13 for the stored mobile number after the user enters a captcha;
 * SendCodePresenter does the request and handles the reply.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;

import com.ss.android.mobilelib.view.RetryCodeView;

public class RetryCodePresenter extends SendCodePresenter {

    public RetryCodePresenter(Context context, RetryCodeView view) {
        super(context, view, 13);
    }

    @Override
    public void handleCode(String code, int type) {
        if (!isActive()) {
            return;
        }
        if (type == 13) {
            showProgress();
            sendCode(state.getMobile(), code);
        }
    }
}
