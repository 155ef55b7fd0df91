/*
 * Handles clicks on a profile header's avatar: it opens the profile screen from the fragment's
 * activity, then calls the fragment's onProfileClicked hook, which is empty unless a subclass
 * overrides it.
 */
package com.ss.android.essay.base.main;

import android.view.View;

import com.ss.android.essay.base.profile.ui.ProfileActivity;

class AvatarClickListener implements View.OnClickListener {
        final ProfileHeaderFragment fragment;

        AvatarClickListener(ProfileHeaderFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            ProfileActivity.launch(fragment.getActivity());
            fragment.onProfileClicked();
        }
    }
