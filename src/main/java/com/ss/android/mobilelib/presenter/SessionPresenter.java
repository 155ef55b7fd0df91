/*
 * Presenter for account and password login. submit stores the account and password and calls
 * login. handleMsg handles LoginResult replies and passes everything else to BasePresenter.
 * handleCode replays the stored login when the view supplies a captcha of type 7.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;
import android.os.Message;

import com.ss.android.mobilelib.MobileApi;
import com.ss.android.mobilelib.view.LoginView;
import com.ss.android.mobilelib.model.UserModel;

public class SessionPresenter extends BasePresenter {
    private String account;
    private String credential;
    private final LoginView view4;

    public SessionPresenter(Context context, LoginView view) {
        super(context, view);
        view4 = view;
    }

    @Override
    public void handleCode(String code, int type) {
        // Captcha input for any other type is ignored.
        if (type == 7) {
            submit(account, credential, code);
        }
    }

    public void submit(String account, String password, String captcha) {
        if (!isActive()) {
            return;
        }
        showProgress();
        this.account = account;
        this.credential = password;
        api.login(handler, account, password, captcha);
    }

    @Override
    public void handleMsg(Message m) {
        if (!isActive()) {
            return;
        }
        hideProgress();
        // Only LoginResult replies are handled here; other replies get the base captcha and error
        // handling.
        if (m.obj instanceof MobileApi.LoginResult) {
            if (m.what == 10) {
                String mobile = ((MobileApi.LoginResult) m.obj).mobile;
                UserModel.getInstance().saveMobile(getContext(), mobile);
                view4.onLoginSuccess(((MobileApi.LoginResult) m.obj).account);
                // The stored account and password are cleared only after a successful login, so a
                // failed one can still be replayed with a captcha.
                account = null;
                credential = null;
            } else {
                // The view gets the login error first, and then the base handling may show a
                // captcha or a further error for the same reply.
                view4.onLoginError(((MobileApi.LoginResult) m.obj).message);
                super.handleMsg(m);
            }
        } else {
            super.handleMsg(m);
        }
    }
}
