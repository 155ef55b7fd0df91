/*
 * Opens the AvatarHelper chooser when the upload area is tapped. The activity forwards the
 * chooser's result to that helper in onActivityResult.
 */
package com.ss.android.essay.base.mobile;

import android.view.View;

class AvatarUploadClickListener implements View.OnClickListener {
    final EditProfileActivity activity;

    AvatarUploadClickListener(EditProfileActivity paramEditProfileActivity) {
        this.activity = paramEditProfileActivity;
    }

    @Override
    public void onClick(View paramView) {
        this.activity.avatarUploader.showAvatarChooser();
    }
}
