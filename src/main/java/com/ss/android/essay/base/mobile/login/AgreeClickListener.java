/*
 * Handles the agreement dialog's OK button. It records agreement through
 * AppData.initAdSdkIfNeeded().setAgreeProtocol(true), selects the fragment's agree button and
 * hides protocolDialog.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

import com.ss.android.essay.base.app.AppData;

class AgreeClickListener implements View.OnClickListener {
    final MobileInputFragment fragment;

    AgreeClickListener(MobileInputFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        AppData.initAdSdkIfNeeded().setAgreeProtocol(true);
        fragment.agreeButton.setSelected(true);
        fragment.protocolDialog.hide();
    }
}
