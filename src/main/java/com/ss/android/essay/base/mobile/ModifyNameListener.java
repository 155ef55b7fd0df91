/*
 * Dialog button that returns the user to editing. It reports amend_name and reopens the soft
 * keyboard on the name field after a short delay.
 */
package com.ss.android.essay.base.mobile;

import android.content.DialogInterface;

class ModifyNameListener implements DialogInterface.OnClickListener {
    final EditProfileActivity activity;

    ModifyNameListener(EditProfileActivity paramEditProfileActivity) {
        this.activity = paramEditProfileActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.logger.report(this.activity, "amend_name");
        this.activity.showKeyboardDelayed();
    }
}
