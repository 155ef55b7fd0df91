/*
 * Sends a code of type 8 for the stored mobile number after the user enters a captcha;
 * SendCodePresenter performs the request and handles the reply.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;

import com.ss.android.mobilelib.view.VoiceCodeView;

public class VoiceCodePresenter extends SendCodePresenter {

    public VoiceCodePresenter(Context context, VoiceCodeView view) {
        super(context, view, 8);
    }

    @Override
    public void handleCode(String code, int type) {
        if (!isActive()) {
            return;
        }
        if (type == 8) {
            showProgress();
            sendCode(state.getMobile(), code);
        }
    }
}
