/*
 * Sends a finish-button tap to finishEditing, which either opens the no-name dialog or submits the
 * trimmed name.
 */
package com.ss.android.essay.base.mobile;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final EditProfileActivity activity;

    FinishClickListener(EditProfileActivity paramEditProfileActivity) {
        this.activity = paramEditProfileActivity;
    }

    @Override
    public void onClick(View paramView) {
        this.activity.finishEditing();
    }
}
