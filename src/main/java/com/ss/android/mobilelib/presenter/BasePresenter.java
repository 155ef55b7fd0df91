/*
 * Base presenter that links a BaseView to MobileApi requests. Each request is issued with the
 * WeakHandler built in the constructor, and its reply comes back through handleMsg, which hides
 * the progress indicator and passes captcha prompts and errors to the view. The Context is held
 * only through a WeakReference, so getContext may return null. detach marks the presenter inactive
 * and drops the api, handler and view, which is why subclass methods check isActive before using
 * them.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;
import android.os.Message;

import com.ss.android.common.util.WeakHandler;
import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.view.BaseView;

import java.lang.ref.WeakReference;

public abstract class BasePresenter implements WeakHandler.HandlerCallback {
    protected MobileApi api;
    protected WeakHandler handler;
    private WeakReference<Context> contextRef;
    private boolean active;
    private BaseView view;

    public BasePresenter(Context context, BaseView view) {
        this.api = new MobileApi(context);
        this.contextRef = new WeakReference<>(context);
        // The presenter is the handler's callback, so replies posted to this handler reach
        // handleMsg below.
        this.handler = new WeakHandler(this);
        this.view = view;
        this.active = true;
    }

    /**
     * Progress is shown before the request goes out, and handleMsg hides it when the reply
     * arrives.
     */
    public void dispatch(int type) {
        showProgress();
        api.request(handler, type);
    }

    public abstract void handleCode(String code, int type);

    public boolean isActive() {
        return active;
    }

    public Context getContext() {
        return contextRef == null ? null : contextRef.get();
    }

    /**
     * After this, api, handler and view are null, so any later call that reaches them without the
     * isActive check would fail.
     */
    public void detach() {
        active = false;
        api = null;
        handler = null;
        view = null;
    }

    protected void showProgress() {
        view.onLoadingShown();
    }

    protected void hideProgress() {
        view.onLoadingHidden();
    }

    @Override
    public void handleMsg(Message m) {
        // Replies that arrive after detach, or that carry no object, are dropped without touching
        // the view.
        if (!isActive() || m.obj == null) {
            return;
        }
        hideProgress();
        // what is 10 for a successful response and 11 for a failed one
        if (m.what == 10) {
            // On success, only a SendCodeResult prompts the view, with an empty message and the
            // result's type; other success objects are left to subclasses.
            if (m.obj instanceof MobileApi.SendCodeResult) {
                MobileApi.SendCodeResult result = (MobileApi.SendCodeResult) m.obj;
                view.showCaptcha(result.captcha, "", result.type);
            }
        } else if (m.what == 11 && m.obj instanceof MobileApi.ApiResult) {
            MobileApi.ApiResult result = (MobileApi.ApiResult) m.obj;
            // When a failure carries a captcha, the view gets the captcha prompt and also the
            // error, with the last flag forced to true.
            if (result.hasCaptcha()) {
                view.showCaptcha(result.captcha, result.message, result.type);
                view.showError(result.message, result.errorCode, true);
            } else {
                // The last flag is true only when the failed result is a SendCodeResult.
                view.showError(result.message, result.errorCode,
                        result instanceof MobileApi.SendCodeResult);
            }
        }
    }
}
