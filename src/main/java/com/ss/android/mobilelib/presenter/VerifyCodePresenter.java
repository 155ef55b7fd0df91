package com.ss.android.mobilelib.presenter;

import android.content.Context;
import android.os.Message;

import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.view.RegisterView;

public class VerifyCodePresenter extends SendCodePresenter {
    /**
     * Kept as a RegisterView so that onVerified can be called.
     */
    private RegisterView view;

    public VerifyCodePresenter(Context context, RegisterView view) {
        super(context, view, 1);
        this.view = view;
    }

    @Override
    public void handleCode(String code, int type) {
        if (!isActive()) {
            return;
        }
        if (type == 1) {
            showProgress();
            sendCode(state.getMobile(), code);
        }
    }

    @Override
    public void handleMsg(Message m) {
        if (!isActive()) {
            return;
        }
        hideProgress();
        // A failed reply whose ErrorResult carries error code 1001 means the number already has an
        // account. No error is shown and the base handling is skipped.
        if (m.what == 11 && m.obj instanceof MobileApi.ErrorResult
                && ((MobileApi.ErrorResult) m.obj).errorCode == 1001) {
            view.onAccountExists(((MobileApi.ErrorResult) m.obj).mobile);
        } else {
            super.handleMsg(m);
        }
    }
}
