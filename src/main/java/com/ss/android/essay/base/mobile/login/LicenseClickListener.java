/*
 * Toggles the agreement checkbox on each tap of the license row. Turning it off calls
 * dismissCaptcha, which shows the agreement dialog.
 */
package com.ss.android.essay.base.mobile.login;

import android.view.View;

class LicenseClickListener implements View.OnClickListener {
    final MobileInputFragment fragment;

    LicenseClickListener(MobileInputFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        fragment.agreeButton.setSelected(!fragment.agreeButton.isSelected());
        if (!fragment.agreeButton.isSelected()) {
            fragment.dismissCaptcha();
        }
    }
}
