/*
 * First step of registration: the user enters a number and VerifyCodePresenter sends the code. If
 * the presenter reports the number as already registered, a dialog offers login or cancel through
 * RegisterExistLoginListener and RegisterExistCancelListener. On success the screen moves to
 * RegisterLoginFragment; on failure it reports an event and stays put.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.navigation.FragmentBuilder;
import com.ss.android.mobilelib.presenter.BasePresenter;
import com.ss.android.mobilelib.presenter.VerifyCodePresenter;
import com.ss.android.mobilelib.view.RegisterView;
import com.ss.android.dialog.DialogFactory;

public class RegisterFragment extends MobileInputFragment implements RegisterView {
    
    /**
     * Assigned in createPresenter and used by sendCode.
     */
    private VerifyCodePresenter verifyCodePresenter;
    
    @Override
    public void onAccountExists(String mobile) {
        // 提示用户账号已存在
        eventLogger.report(getActivity(), "register_next_exist");
        final AlertDialog.Builder builder = DialogFactory.createBuilder(getActivity());
        // The number is formatted into the mobile_registered string as its argument.
        builder.setMessage(getString(R.string.mobile_registered, mobile));
        builder.setPositiveButton(R.string.goto_login, new RegisterExistLoginListener(this, mobile));
        builder.setNegativeButton(R.string.cancel, new RegisterExistCancelListener(this));
        // Builds the dialog and shows it in one call; no reference is kept.
        builder.show();
    }
    
    @Override
    protected BasePresenter createPresenter() {
        verifyCodePresenter = new VerifyCodePresenter(getActivity(), this);
        return verifyCodePresenter;
    }
    
    @Override
    protected void onInputInvalid() {
        eventLogger.report(getActivity(), "register_next_error");
    }
    
    @Override
    protected void sendCode() {
        if (verifyCodePresenter != null) {
            // The number comes from the input at call time; the second argument is null.
            verifyCodePresenter.sendCode(mobileInput.getText().toString(), null);
        }
    }
    
    @Override
    public void onNextSuccess() {
        // 跳转至注册第二个界面
        eventLogger.report(getActivity(), "register_next");
        switchFragment(FragmentBuilder.newBuilder(RegisterLoginFragment.class).build(), false);
    }
    
    @Override
    public void onNextFailed() {
        // 失败时不做跳转
        eventLogger.report(getActivity(), "register_next_error");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        titleView.setText(R.string.register_by_mobile_title);
        // Only this screen makes the license area visible; licenseLayout comes from the parent
        // class.
        licenseLayout.setVisibility(View.VISIBLE);
    }
    
}
