/*
 * Second step of binding a mobile number: a code-and-password form driven by
 * ChangeMobilePresenter. The prompt above the form is built from the number that the presenter
 * holds. Empty fields are reported as separate events. A successful bind initialises the session,
 * shows a toast and finishes the host MobileActivity with RESULT_OK.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.common.util.RichTextBuilder;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.MobileActivity;
import com.ss.android.essay.base.mobile.MobileLauncher;
import com.ss.android.mobilelib.presenter.BasePresenter;
import com.ss.android.mobilelib.presenter.ChangeMobilePresenter;
import com.ss.android.mobilelib.view.ChangeMobileView;

public class BindLoginFragment extends MobileCodePasswordFragment implements ChangeMobileView {

    /**
     * Typed alias of the base presenter, kept so onActivityCreated can call getMobile.
     */
    private ChangeMobilePresenter changeMobilePresenter;
    
    @Override
    protected BasePresenter createPresenter() {
        changeMobilePresenter = new ChangeMobilePresenter(getActivity(), this);
        return changeMobilePresenter;
    }
    
    @Override
    protected void onInputInvalid() {
        // Events are sent only when the validator rejects the input. Each empty field is reported
        // on its own, so an empty code and an empty password send two events.
        if (!validator.isValid()) {
            // 验证码为空
            if (StringUtils.isEmpty(codeInput.getText().toString())) {
                eventLogger.report(getActivity(), "binding_login_noauth");
            }
            // 密码为空
            if (StringUtils.isEmpty(passwordInput.getText().toString())) {
                eventLogger.report(getActivity(), "binding_login_nopsw");
            }
        }
    }
    
    @Override
    public void onBindSuccess() {
        eventLogger.report(getActivity(), "binding_success");
        
        // The session is initialised before the activity finishes.
        MobileLauncher.initSession(getActivity());
        
        // 绑定成功后提示并关闭界面
        ViewUtils.showToast(getActivity(), R.string.bind_mobile_success);
        
        // The cast throws ClassCastException if the host is any other activity.
        MobileActivity activity = (MobileActivity) getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
    
    @Override
    public void onBindFailed() {
        eventLogger.report(getActivity(), "binding_login_error");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs createPresenter, so changeMobilePresenter is non-null by the time the prompt
        // is built.
        super.onActivityCreated(savedInstanceState);
        
        titleView.setText(R.string.bind_mobile);
        passwordInput.setHint(R.string.password_register_hint);
        nextButton.setText(R.string.confirm);
        // The prompt reads as register_prompt1, then the mobile number, then register_prompt2.
        promptView.setText(new RichTextBuilder()
                .append(getString(R.string.register_prompt1))
                .append(changeMobilePresenter.getMobile())
                .append(getString(R.string.register_prompt2))
                .build());
    }
    
}
