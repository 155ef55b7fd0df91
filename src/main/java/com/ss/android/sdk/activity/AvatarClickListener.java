/*
 * Logs an avatar event, then opens the avatar chooser of the fragment's AvatarHelper, which must
 * already be set in onActivityCreated.
 */
package com.ss.android.sdk.activity;

import android.view.View;

class AvatarClickListener implements View.OnClickListener {

    final AccountSettingsFragment fragment;

    AvatarClickListener(AccountSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.reportEvent("account_avatar");
        fragment.profileEditor.showAvatarChooser();
    }
}
