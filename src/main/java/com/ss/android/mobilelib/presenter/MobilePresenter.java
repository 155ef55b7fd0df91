/*
 * Shared base for flows that act on the mobile number already stored in MobileStateModel.
 * Subclasses issue the requests, and handleMsg sorts the replies. Code-send replies (ErrorResult)
 * update the retry time and last send time. Other ApiResult replies go to onResult or onFailure
 * and then clear that send state. account and credential hold the values of the last submit so
 * that subclasses can replay it from handleCode.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.StringUtils;
import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.view.BindMobileView;
import com.ss.android.mobilelib.model.MobileStateModel;

public abstract class MobilePresenter extends BasePresenter {
    protected abstract void onResult(MobileApi.ApiResult result);
    public abstract void sendCode(String code);
    public abstract void submit(String mobile, String code, String captcha);
    protected abstract void onFailure(MobileApi.ApiResult result);
    protected String account;
    protected String credential;
    protected final MobileStateModel state;
    private BindMobileView view3;

    public MobilePresenter(Context context, BindMobileView view) {
        super(context, view);
        view3 = view;
        state = MobileStateModel.INSTANCE;
        // A presenter cannot be built before a mobile number has been stored, for example by
        // SendCodePresenter.saveMobile.
        if (StringUtils.isEmpty(state.getMobile())) {
            throw new IllegalStateException("no mobile number!");
        }
    }

    @Override
    public void detach() {
        super.detach();
        // A retry time of -1 and a last send time of 0 mark that no code is pending.
        // SendCodePresenter then sends a new code even for the same number.
        state.setRetryTime(-1);
        state.setLastSendTime(0);
    }

    public long getLastSendTime() {
        return state.getLastSendTime();
    }

    public int getRetryTime() {
        return state.getRetryTime();
    }

    public String getMobile() {
        return state.getMobile();
    }

    @Override
    public void handleMsg(Message m) {
        if (!isActive()) {
            return;
        }
        hideProgress();
        // ErrorResult is tested first, so a code-send reply takes this branch even if it also
        // matches the ApiResult test below.
        if (m.obj instanceof MobileApi.ErrorResult) {
            if (m.what == 10) {
                // The retry time from the reply and the current time are stored so that the view's
                // countdown can be derived from them.
                state.setRetryTime(((MobileApi.ErrorResult) m.obj).retryTime);
                state.setLastSendTime(System.currentTimeMillis());
                view3.startCountdown();
            } else {
                super.handleMsg(m);
                view3.onCodeSent();
            }
        } else if (m.obj instanceof MobileApi.ApiResult
                && !(m.obj instanceof MobileApi.SendCodeResult)) {
            if (m.what == 10) {
                onResult((MobileApi.ApiResult) m.obj);
            } else {
                super.handleMsg(m);
                onFailure((MobileApi.ApiResult) m.obj);
            }
            // After the main request finishes, successful or not, the code-send state is cleared
            // as in detach.
            state.setRetryTime(-1);
            state.setLastSendTime(0);
        } else {
            super.handleMsg(m);
        }
    }
}
