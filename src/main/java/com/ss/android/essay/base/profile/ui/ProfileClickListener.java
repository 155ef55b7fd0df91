/*
 * Routes clicks to the owning AbsProfileFragment by view id. One instance serves every view it is
 * attached to, and ids not listed are ignored.
 */
package com.ss.android.essay.base.profile.ui;

import android.view.View;

import com.ss.android.essay.base.R;

class ProfileClickListener implements View.OnClickListener {
	final AbsProfileFragment outerProfile;
	ProfileClickListener(AbsProfileFragment profile) {
		outerProfile = profile;
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(R.id.post_tab == id) {
			outerProfile.onPostTabClicked();
		} else if(R.id.fav_tab == id) {
			outerProfile.onFavTabClicked();
		} else if(R.id.comment_tab == id) {
			outerProfile.onCommentTabClicked();
		} else if(R.id.back == id) {
			// The back button returns a result built from userInfo before finishing.
			outerProfile.finishWithResult();
		} else if(R.id.profile_avatar == id) {
			outerProfile.onAvatarClicked();
		} else if(R.id.user_name == id) {
			outerProfile.onUserNameClicked();
		} else if(R.id.description == id) {
			outerProfile.onDescriptionClicked();
		} else if(R.id.login_view == id) {
			// The login view goes to account settings or to login, depending on login state.
			outerProfile.openSettingOrLogin();
		} else if(R.id.following == id) {
			outerProfile.openFollowing();
		} else if(R.id.follower == id) {
			outerProfile.openFans();
		} else if(R.id.score == id) {
			outerProfile.openHelp();
		}
	}

}
