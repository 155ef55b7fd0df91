/*
 * Profile screen for the signed-in account. It adds a toolbar, a settings button, a night-mode
 * checkbox and an edit action to the base profile, and its tabs switch between lists 52, 54 and
 * 56. It registers with the account manager in onActivityCreated, so onUpdated handles login
 * changes: it refetches the profile on login, and on logout it resets the user fields and clears
 * saved list positions, private messages and the channel cache. Header visibility follows login
 * state through updateLoginViews, which onBindingDone runs after each refreshUserInfo. Publishing
 * while logged out opens login with request 1001, and publishing resumes in onActivityResult if
 * login succeeded.
 */
package com.ss.android.essay.base.profile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.database.ChannelCache;
import com.ss.android.essay.base.feed.ui.MyFavoriteFragment;
import com.ss.android.essay.base.feed.ui.MyPostFragment;
import com.ss.android.essay.base.message.ProfileCommentFragment;
import com.ss.android.essay.base.pm.manager.PrivateMessageManager;
import com.ss.android.essay.base.publish.ui.UgcPublishEssayActivity;
import com.ss.android.essay.base.settings.ui.SettingActivity;
import com.ss.android.newmedia.feedback.FeedbackActivity;
import com.ss.android.sdk.activity.AccountActivity2;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.app.ItemInfo;
import com.ss.android.sdk.app.OnListUpdateListener;

import java.util.List;

public class MyProfileFragment extends AbsProfileFragment implements OnListUpdateListener {
	private TextView toolbarLeftText;
	private TextView toolbarRightText;
	private ImageView settingButton;
	private ImageView toolbarLeftImage;
	private ImageView toolbarRightImage;
	private View toolbarContainer;
	private CheckBox nightModeCheck;

	/**
	 * Handles the toolbar, settings and edit-action clicks. The base clickListener still handles
	 * the tabs and header views.
	 */
	private View.OnClickListener clickListener2 = new OwnProfileClickListener(this);

	/**
	 * Attached to the checkbox in onBindingDone, after its checked state is synced.
	 */
	private View.OnClickListener nightModeListener = new NightModeClickListener(this);

	private View toolbarLeftLayout;
	private View toolbarRightLayout;

	public void showToolbar() {
		toolbarContainer.setVisibility(View.VISIBLE);
	}

	private void showToolbarContainer() {
		toolbarContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * A null accountManager counts as logged out. Profile, follow, description and list info views
	 * are shown only when logged in, and the login view only when logged out.
	 */
	private void updateLoginViews() {

		if (accountManager != null && accountManager.isLogin()) {
			profileInfoView.profileInfoLayout.setVisibility(View.VISIBLE);
			profileInfoView.followInfoLayout.setVisibility(View.VISIBLE);
			descriptionLayout.setVisibility(View.VISIBLE);
			listInfoLayout.setVisibility(View.VISIBLE);
			profileInfoView.sexIcon.setVisibility(View.VISIBLE);
			profileInfoView.loginView.setVisibility(View.GONE);
		} else {
			profileInfoView.profileInfoLayout.setVisibility(View.GONE);
			profileInfoView.followInfoLayout.setVisibility(View.GONE);
			descriptionLayout.setVisibility(View.GONE);
			listInfoLayout.setVisibility(View.GONE);
			profileInfoView.sexIcon.setVisibility(View.GONE);
			profileInfoView.loginView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads from profileInfoView.toolbarView, so it depends on the base onCreateView running
	 * initProfileInfo before initViews.
	 */
	private void initToolbar(View root) {
		toolbarContainer = profileInfoView.toolbarView;
		toolbarLeftLayout = toolbarContainer.findViewById(R.id.profile_toolbar_left_layout);
		toolbarRightLayout = toolbarContainer.findViewById(R.id.profile_toolbar_right_layout);
		toolbarLeftText = (TextView) toolbarContainer.findViewById(R.id.profile_toolbar_left_text);
		toolbarRightText = (TextView) toolbarContainer.findViewById(R.id.profile_toolbar_right_text);
		toolbarLeftImage= (ImageView) toolbarContainer.findViewById(R.id.profile_toolbar_left_image);
		toolbarRightImage= (ImageView) toolbarContainer.findViewById(R.id.profile_toolbar_right_image);
		toolbarLeftLayout.setOnClickListener(clickListener2);
		toolbarRightLayout.setOnClickListener(clickListener2);
	}

	private void onToolbarBound(View profileToolbarView){}
	private void initSettingViews(View root) {
		settingButton = (ImageView) root.findViewById(R.id.setting);
		settingButton.setVisibility(View.VISIBLE);
		settingButton.setOnClickListener(clickListener2);

		// Only made visible here. Its checked state and listener are set in onBindingDone.
		nightModeCheck = (CheckBox) root.findViewById(R.id.checkbox_night_mode);
		nightModeCheck.setVisibility(View.VISIBLE);

	}

	// ---------- listeners ============

	final void openSettings() {
		Intent intent = new Intent(getActivity(), SettingActivity.class);
		startActivity(intent);
		reportEvent("more_tab");
	}

	/**
	 * Same branching and events as the base openSettingOrLogin. It is reached from avatar, name
	 * and description clicks.
	 */
	private void openAccountOrLogin() {
		final FragmentActivity activity = getActivity();
		boolean logined = accountManager.isLogin();
		if (logined) {
			reportEvent("profile_setting");
			Intent intent = new Intent(activity, AccountActivity2.class);
			startActivity(intent);
		} else {
			reportEvent("profile_login");
			Intent intent = new Intent(activity, EssayLoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Forwards to whichever of the three list fragment types is current. Any other child is left
	 * untouched.
	 */
	final void toggleEditMode() {
		if(currentFragment instanceof MyPostFragment) {
			((MyPostFragment)currentFragment).toggleEditMode();
		}
		if(currentFragment instanceof MyFavoriteFragment) {		
			((MyFavoriteFragment)currentFragment).toggleEditMode();
		}
		if(currentFragment instanceof ProfileCommentFragment) {		
			((ProfileCommentFragment)currentFragment).toggleEditMode();
		}
	}

	/**
	 * Toggles only a fragment that reports edit mode, so after this the current list is in normal
	 * mode.
	 */
	private void exitEditMode() {		
		if(currentFragment instanceof MyPostFragment  && ((MyPostFragment)currentFragment).isEditMode()) {
			((MyPostFragment)currentFragment).toggleEditMode();
		}
		if(currentFragment instanceof MyFavoriteFragment && ((MyFavoriteFragment)currentFragment).isEditMode()) {		
			((MyFavoriteFragment)currentFragment).toggleEditMode();
		}
		if(currentFragment instanceof ProfileCommentFragment && ((ProfileCommentFragment)currentFragment).isEditMode()) {		
			((ProfileCommentFragment)currentFragment).toggleEditMode();
		}
	}

	final void openPublish() {
		reportEvent("enter_post");
		FragmentActivity activity = getActivity();
		if (accountManager.isLogin()) {
			// Logged in: opens the publisher directly. Logged out: shows a toast and opens login
			// with request 1001.
			UgcPublishEssayActivity.launch(activity,"my");
		} else {
			ViewUtils.showToast(activity, R.string.ugc_toast_setting_need_login, Gravity.CENTER);
			startActivityForResult(
					new Intent(getActivity(), EssayLoginActivity.class),
					1001);
		}
	}

	final void openFeedback() {
		EventLogger.onEvent(getActivity(), "my_profile", "enter_feedback");
		Intent intent = new Intent(getActivity(), FeedbackActivity.class);
		// Passes the app key from AppData to the feedback screen.
		intent.putExtra("key_appkey", appData.getAppKey());
		startActivity(intent);
	}

	@Override
	protected void initViews(View root, Bundle savedInstanceState) {
		super.initViews(root, savedInstanceState);
		onToolbarBound(getProfileInfoView());
		initToolbar(root);
		initSettingViews(root);
		// The edit action is shown only on this screen. Its listener replaces the base
		// clickListener with clickListener2.
		editAction.setVisibility(View.VISIBLE);
		editAction.setOnClickListener(clickListener2);
	}

	@Override
	protected void reportEvent(String event) {
		EventLogger.onEvent(getActivity(), "my_profile", event);
	}

	// ----------- AbsProfileFragment abstract ------------

	@Override
	protected int getDefaultListId() {
		// Keeps the last shown list across resumes. On first resume currentListId is -1, so 52 is
		// shown.
		return currentListId != -1 ? currentListId : 52;
	}

	@Override
	protected void onPostTabClicked() {
		// Edit mode is left before switching, so a list that gets hidden does not stay in edit
		// mode.
		exitEditMode();
		switchFragment(52);
		reportEvent("enter_my_post");
	}

	@Override
	protected void onFavTabClicked() {
		exitEditMode();
		switchFragment(54);
		reportEvent("enter_fav");
	}

	@Override
	protected void onCommentTabClicked() {
		exitEditMode();
		switchFragment(56);
		reportEvent("enter_comment");
	}

	@Override
	protected void onAvatarClicked() {
		openAccountOrLogin();
	}

	@Override
	protected void onUserNameClicked() {
		openAccountOrLogin();
	}

	@Override
	protected void onDescriptionClicked() {
		openAccountOrLogin();
	}

	@Override
	protected void onHeaderStuckChanged(boolean isStuck) {
		super.onHeaderStuckChanged(isStuck);
	}

	// --------- activity lifecycle ---------

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Registered after super, which is where accountManager gets set.
		accountManager.addAuthListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After login for publishing, the publisher reopens only if login actually succeeded.
		// Every result is then forwarded to each non-null child fragment.
		if (requestCode == 1001) 	{
			if (accountManager.isLogin()) {
				UgcPublishEssayActivity.launch(getActivity(),"my");
			}
		}
		List<Fragment> lf = getChildFragmentManager().getFragments();
		if (lf != null) {
			for (Fragment f : lf) {
				if (f != null) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	protected void onBindingDone() {
		super.onBindingDone();
		// Syncs the checkbox with the current night mode on every bind.
		boolean nightMode = AppData.initAdSdkIfNeeded().isNightMode();
		nightModeCheck.setChecked(nightMode);
		nightModeCheck.setOnClickListener(nightModeListener);
		if(accountManager.isLogin()) {
			// Prefers the fetched title. Before a fetch it falls back to userName from arguments
			// or the account.
			userNameView.setText(userInfo==null?userName:userInfo.title);
		} else {
			userNameView.setText(getActivity().getString(R.string.profile_mine));
		}
		showToolbarContainer();
		updateLoginViews();
	}

	@Override
	protected boolean shouldLoadProfile() {
		FragmentActivity activity = getActivity();		
		// Fetches only when the activity is attached, the network is available and the user is
		// logged in.
		return activity != null && NetworkUtils.isNetworkAvailable(activity)
				&& accountManager != null && accountManager.isLogin();
	}

	@Override
	public void onUpdated(boolean loginAction, int who) {
		if (isViewValid()) {
			// Only login and logout updates are handled. The account fields are re-read before the
			// header is refreshed with the old userInfo.
			if (loginAction) {
				userId = accountManager.getUserId();
				userName = accountManager.getUserName();
				avatarUrl = accountManager.getAvatarUrl();
				userDescription = accountManager.getUserDescription();
				refreshUserInfo(userInfo);
				updateLoginViews();
				if(accountManager.isLogin()) {
					loadUserProfile(getActivity());
				} else {

					// Logout: the user fields are reset and the header is re-bound with null,
					// which for userId 0 while logged out shows the placeholders.
					userId = 0;
					userName = "";
					avatarUrl = "";
					userDescription = "";
					refreshUserInfo(null);

					// after logout, delete ListPosition of my lists
					appData.removeListPosition(63);
					// 52, 54 and 56 are this screen's own list ids. 63 is cleared as it stands.
					appData.removeListPosition(52);
					appData.removeListPosition(54);
					appData.removeListPosition(56);

					// clear message pm
					PrivateMessageManager.getInstance().reset();

					ChannelCache cc = ChannelCache.getInstance(getActivity());
					cc.deleteDongtaiItems();
					cc.cleanDatabase();
					cc.clearRepinState();

				}	
			}
		}

	}

	/**
	 * Subtracts from the count of the current list and clamps at zero. For example, a post count
	 * of 3 minus 5 becomes 0. Ids other than 52, 54 and 56 change no count, but the text is still
	 * refreshed.
	 */
	public void decreaseListCount(int itemCount) {
		if(userInfo != null) {
			switch (currentListId) {
			case 52:
				userInfo.priority = userInfo.priority - itemCount >= 0 ? userInfo.priority - itemCount : 0;
				break;
			case 54:
				userInfo.state = userInfo.state - itemCount >= 0 ? userInfo.state - itemCount : 0;
				break;				
			case 56:
				userInfo.order = userInfo.order - itemCount >= 0 ? userInfo.order - itemCount : 0;
				break;
			}	
			listInfoView.setText(getCountText(getActivity()
					.getResources(), currentListId, userInfo));
		}
	}

	@Override
	protected void onUserInfoBound(ItemInfo info) {
		super.onUserInfoBound(info);
		// Called from updateHeader only with non-null info. It sets the icon drawable's level to
		// info.itemType.
		profileInfoView.sexIcon.getDrawable().setLevel(info.itemType);

	}

}
