/*
 * Flips the fragment's agree toggle on each click. When the flip leaves the toggle unselected, the
 * agreement dialog is shown again, and its OK button selects the toggle again.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class AgreeToggleClickListener implements View.OnClickListener {
    AgreeToggleClickListener(UserAgreementFragment fragment) {
        this.fragment = fragment;
    }

    final UserAgreementFragment fragment;

    @Override
    public void onClick(View v) {
        fragment.agreeButton.setSelected(!fragment.agreeButton.isSelected());
        if (!fragment.agreeButton.isSelected()) {
            fragment.showAgreement();
        }
    }

}
