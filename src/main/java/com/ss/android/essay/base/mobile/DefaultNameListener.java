/*
 * Dialog button that keeps the current name. It reports default_name, sets result -1 and closes
 * EditProfileActivity without submitting any name.
 */
package com.ss.android.essay.base.mobile;

import android.content.DialogInterface;

class DefaultNameListener implements DialogInterface.OnClickListener {
    final EditProfileActivity activity;

    DefaultNameListener(EditProfileActivity paramEditProfileActivity) {
        this.activity = paramEditProfileActivity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        this.activity.logger.report(this.activity, "default_name");
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
