/*
 * Base presenter for the step that sends a code to a mobile number. The constructor's type is
 * attached to every send request. The number and send state live in the shared MobileStateModel
 * singleton, which MobilePresenter also reads. sendCode skips the request when a code is already
 * pending for the same number. handleMsg records a successful send and moves the view on with
 * onNextSuccess.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.StringUtils;
import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.view.RetryCodeView;
import com.ss.android.mobilelib.model.MobileStateModel;

public abstract class SendCodePresenter extends BasePresenter {
    private int type;
    protected final MobileStateModel state;
    private RetryCodeView view2;

    public SendCodePresenter(Context context, RetryCodeView view, int type) {
        super(context, view);
        this.type = type;
        state = MobileStateModel.INSTANCE;
        view2 = view;
    }

    public void saveMobile(String mobile) {
        state.setMobile(mobile);
    }

    public void sendCode(String mobile, String captcha) {
        if (!isActive()) {
            return;
        }
        // A retry time of 0 or more means a send already succeeded for this number;
        // MobilePresenter sets it back to -1. For example, after a send that returned retryTime
        // 60, sending again to the same number goes straight to onNextSuccess without a request.
        if (StringUtils.equal(mobile, state.getMobile()) && state.getRetryTime() >= 0) {
            view2.onNextSuccess();
        } else {
            // The number is stored before the request, so a later failure still leaves the new
            // number in the shared state.
            saveMobile(mobile);
            showProgress();
            api.sendCode(handler, mobile, captcha, type);
        }
    }

    @Override
    public void handleMsg(Message m) {
        if (!isActive()) {
            return;
        }
        hideProgress();
        if (m.obj instanceof MobileApi.ErrorResult) {
            if (m.what == 10) {
                state.setRetryTime(((MobileApi.ErrorResult) m.obj).retryTime);
                state.setLastSendTime(System.currentTimeMillis());
                // The mobile number from the reply replaces the one stored before sending.
                state.setMobile(((MobileApi.ErrorResult) m.obj).mobile);
                view2.onNextSuccess();
            } else {
                super.handleMsg(m);
                view2.onNextFailed();
            }
        } else {
            super.handleMsg(m);
        }
    }
}
