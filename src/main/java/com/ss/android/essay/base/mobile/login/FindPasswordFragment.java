/*
 * First step of recovering a password: the user enters a number and ImageCodePresenter sends the
 * code. On success the screen switches to ResetPasswordFragment. Invalid input and a failed step
 * both report find_password_next_error and stay on this screen.
 */
package com.ss.android.essay.base.mobile.login;

import android.os.Bundle;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.navigation.FragmentBuilder;
import com.ss.android.mobilelib.presenter.BasePresenter;
import com.ss.android.mobilelib.presenter.ImageCodePresenter;
import com.ss.android.mobilelib.view.ImageCodeView;

public class FindPasswordFragment extends MobileInputFragment implements ImageCodeView {
    
    /**
     * Assigned in createPresenter; sendCode checks it for null.
     */
    private ImageCodePresenter imageCodePresenter;
    
    @Override
    protected BasePresenter createPresenter() {
        imageCodePresenter = new ImageCodePresenter(getActivity(), this);
        return imageCodePresenter;
    }
    
    @Override
    protected void onInputInvalid() {
        eventLogger.report(getActivity(), "find_password_next_error");
    }
    
    @Override
    protected void sendCode() {
        if (imageCodePresenter != null) {
            // The number is read from the input at call time; the second argument is null.
            imageCodePresenter.sendCode(mobileInput.getText().toString(), null);
        }
    }
    
    @Override
    public void onNextSuccess() {
        // 跳转至重置密码界面
        eventLogger.report(getActivity(), "find_password_next");
        // No arguments are passed; the next screen reads the number from its own presenter.
        switchFragment(FragmentBuilder.newBuilder(ResetPasswordFragment.class).build(), false);
    }
    
    @Override
    public void onNextFailed() {
        // 失败时不做跳转
        eventLogger.report(getActivity(), "find_password_next_error");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        titleView.setText(R.string.find_password);
    }
    
}
