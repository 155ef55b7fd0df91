/*
 * Positive-button handler for the agreement dialog: it stores acceptance in AppConfig, then
 * selects the fragment's agree toggle so the view matches the stored flag.
 */
package com.ss.android.sdk.activity;

import android.content.DialogInterface;

class AgreeDialogOkListener implements DialogInterface.OnClickListener {
    AgreeDialogOkListener(UserAgreementFragment fragment) {
        this.fragment = fragment;
    }
    final UserAgreementFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.settings.setAgreeProtocol(true);
        fragment.agreeButton.setSelected(true);
    }
}
