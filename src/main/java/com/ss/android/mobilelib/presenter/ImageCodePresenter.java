/*
 * Sends a code of type 4 for the stored mobile number once the user enters a captcha; the sending
 * and reply handling are done by SendCodePresenter.
 */
package com.ss.android.mobilelib.presenter;

import android.content.Context;

import com.ss.android.mobilelib.view.ImageCodeView;

public class ImageCodePresenter extends SendCodePresenter {

    public ImageCodePresenter(Context context, ImageCodeView view) {
        super(context, view, 4);
    }

    @Override
    public void handleCode(String code, int type) {
        if (!isActive()) {
            return;
        }
        if (type == 4) {
            showProgress();
            sendCode(state.getMobile(), code);
        }
    }
}
