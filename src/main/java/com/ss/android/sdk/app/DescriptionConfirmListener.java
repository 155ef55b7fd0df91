/*
 * Reads the dialog's text, trims the surrounding whitespace and starts a UserInfoTask thread with
 * the helper's activity and upload handler.
 */
package com.ss.android.sdk.app;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Sends the edited description; the result reaches the helper's handler as 1021 or 1022.
 */
class DescriptionConfirmListener implements DialogInterface.OnClickListener {
    final AvatarHelper helper;
    final EditText input;

    DescriptionConfirmListener(AvatarHelper helper, EditText input) {
        this.helper = helper;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String desc = input.getText().toString().trim();
        // The trimmed text is sent even when it is empty, and the pressed button is not checked.
        new UserInfoTask(helper.activity, helper.uploadHandler, desc, 0, 4).start();
    }
}
