/*
 * Change-password screen: a code-and-password form driven by ModifyMobilePresenter. Success shows
 * a toast and finishes MobileActivity with RESULT_OK. Invalid input and a failed change report no
 * events here.
 */
package com.ss.android.essay.base.mobile.login;

import android.app.Activity;
import android.os.Bundle;

import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.MobileActivity;
import com.ss.android.mobilelib.presenter.BasePresenter;
import com.ss.android.mobilelib.presenter.ModifyMobilePresenter;
import com.ss.android.mobilelib.view.ModifyMobileView;

/**
 * 更改密码界面
 */
public class ChangePasswordFragment extends MobileCodePasswordFragment implements ModifyMobileView {

    @Override
    protected BasePresenter createPresenter() {
        // No typed reference is kept, so unlike its siblings this screen sets no prompt text with
        // the mobile number.
        return new ModifyMobilePresenter(getActivity(), this);
    }

    @Override
    protected void onInputInvalid() {
        
    }
    
    @Override
    public void onChangeSuccess() {
        ViewUtils.showToast(getActivity(), R.string.change_password_success);
        
        // The cast assumes the host is MobileActivity; it throws otherwise.
        MobileActivity activity = (MobileActivity) getActivity();
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
    
    @Override
    public void onChangeFailed() {
        
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // The title and button text are set after super, which has bound the views.
        titleView.setText(R.string.change_password);
        nextButton.setText(R.string.confirm_change);
    }
    
}
