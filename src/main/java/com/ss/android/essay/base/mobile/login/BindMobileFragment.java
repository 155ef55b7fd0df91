/*
 * First step of binding a number: the user enters a mobile number and VoiceCodePresenter sends the
 * code. On success the screen switches to BindLoginFragment for the code and password. Both
 * invalid input and a failed step report register_next_error, and neither case navigates.
 */
package com.ss.android.essay.base.mobile.login;

import android.os.Bundle;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.mobile.navigation.FragmentBuilder;
import com.ss.android.mobilelib.presenter.BasePresenter;
import com.ss.android.mobilelib.presenter.VoiceCodePresenter;
import com.ss.android.mobilelib.view.VoiceCodeView;

/**
 * 绑定手机号的第一个步骤
 */
public class BindMobileFragment extends MobileInputFragment implements VoiceCodeView {
    
    /**
     * Assigned in createPresenter and not cleared by onDestroyView, unlike the base presenter
     * field.
     */
    private VoiceCodePresenter voiceCodePresenter;
    
    @Override
    protected BasePresenter createPresenter() {
        voiceCodePresenter = new VoiceCodePresenter(getActivity(), this);
        return voiceCodePresenter;
    }
    
    @Override
    protected void onInputInvalid() {
        eventLogger.report(getActivity(), "register_next_error");
    }
    
    @Override
    protected void sendCode() {
        // Does nothing if createPresenter has not run yet.
        if (voiceCodePresenter != null) {
            voiceCodePresenter.sendCode(mobileInput.getText().toString(), null);
        }
    }
    
    @Override
    public void onNextSuccess() {
        // 跳转至手机绑定的第二步
        eventLogger.report(getActivity(), "register_next");
        // No arguments are passed; BindLoginFragment takes the number from its own presenter.
        switchFragment(FragmentBuilder.newBuilder(BindLoginFragment.class).build(), false);
    }
    
    @Override
    public void onNextFailed() {
        // 失败时不做跳转
        eventLogger.report(getActivity(), "register_next_error");
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        titleView.setText(R.string.bind_mobile);
    }
    
}
