/*
 * Sends a tap on the title bar's right text to finishEditing, the same path that the finish button
 * uses.
 */
package com.ss.android.essay.base.mobile;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final EditProfileActivity activity;

    BackClickListener(EditProfileActivity paramEditProfileActivity) {
        this.activity = paramEditProfileActivity;
    }

    @Override
    public void onClick(View paramView) {
        this.activity.finishEditing();
    }
}
