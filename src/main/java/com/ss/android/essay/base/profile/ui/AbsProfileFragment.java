/*
 * Base fragment for a user profile screen: it builds a title bar, a profile header and a second
 * header with post, favorite and comment tabs, and shows one child list fragment per list id
 * inside R.id.fragment_container. Setup runs in lifecycle order: onCreateView inflates and wires
 * the views, onActivityCreated reads the arguments and the account and app singletons and renders
 * whatever userInfo holds, and onResume may start a UserInfoFetchTask and then switches to the
 * subclass's default list. The fetch reports back through messageHandler as message 1029; its
 * ItemInfo replaces userInfo and flows through refreshUserInfo into the header views. Clicks and
 * list scrolls go through ProfileClickListener and ProfileScrollListener, which call back into the
 * hooks here. Subclasses supply the tab handlers, the default list id and event reporting.
 */
package com.ss.android.essay.base.profile.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.app.ActivityInterface;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.ui.view.ActivityBarInfo;
import com.ss.android.common.util.Logger;
import com.ss.android.common.util.ViewUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.feed.ui.MyFavoriteFragment;
import com.ss.android.essay.base.feed.ui.MyPostFragment;
import com.ss.android.essay.base.feed.ui.UserFavoriteFragment;
import com.ss.android.essay.base.feed.ui.UserPostFragment;
import com.ss.android.essay.base.followfans.ui.FollowFansActivity;
import com.ss.android.essay.base.message.ProfileCommentFragment;
import com.ss.android.essay.base.profile.fetch.UserInfoFetchTask;
import com.ss.android.essay.base.user.EssayLoginActivity;
import com.ss.android.sdk.activity.AccountActivity2;
import com.ss.android.sdk.activity.BaseTitleBarActivity;
import com.ss.android.sdk.activity.BrowserActivity;
import com.ss.android.sdk.app.ItemInfo;
import com.ss.android.sdk.app.SpipeDataManager;

@SuppressLint("InflateParams")
public abstract class AbsProfileFragment extends BaseFragment implements WeakHandler.HandlerCallback {

	/**
	 * This interface is used to notify Profile Fragment to set on list scroll listener
	 * 
	 */
	public interface ScrollListenerSetter {
		/**
		 * makeFragment hands the shared scrollListener to every child fragment that implements
		 * this interface, so scrolling those lists drives header alignment and the stuck check.
		 */
		public void setScrollListener(AbsListView.OnScrollListener scrollListener);
	}

	// views
	protected TextView listInfoView;
	protected TextView editAction;
	private TextView postTab;
	private TextView favTab;
	private TextView commentTab;

	private TextView descriptionView;
	private ImageView backButton;

	private View secondHeaderView;
	private View emptyHeaderView;
	private View headerMaskView;
	/**
	 * Set up in initRotateAnimation as an endless 600 ms spin around the view centre.
	 */
	private Animation rotateAnimation;
	// common data
	protected long userId;
	protected String userName;
	protected String avatarUrl;
	protected String userDescription;
	private View titleBar;

	protected SpipeDataManager accountManager;
	protected AppData appData;

	protected View descriptionLayout;
	protected View listInfoLayout;

	/**
	 * Title bar dimension plus the status bar height, computed in onActivityCreated.
	 * ProfileScrollListener compares the tab layout's window y against it.
	 */
	int titleBarHeight;

	/**
	 * -1 means no list has been shown yet. switchFragment ignores a request for the id already
	 * stored here.
	 */
	protected int currentListId = -1;
	protected Fragment currentFragment;
	protected ItemInfo userInfo;
	/**
	 * Scratch buffer filled by getLocationInWindow on each scroll callback; index 1 holds the y
	 * coordinate.
	 */
	int[] location = new int[2];
	/**
	 * Each listener instance is shared by all the views and child lists it is attached to, and
	 * each calls back into this fragment.
	 */
	private View.OnClickListener clickListener = new ProfileClickListener(this);
	private AbsListView.OnScrollListener scrollListener = new ProfileScrollListener(this);

	protected UserProfileView profileInfoView;

	/**
	 * Passed to UserInfoFetchTask, so fetch results come back into handleMsg.
	 */
	protected WeakHandler messageHandler = new WeakHandler(this);

	protected TextView userNameView;

	/**
	 * Package-visible so that ProfileScrollListener can read its on-screen position.
	 */
	View tabLayout;

	public UserProfileView getProfileInfoView() {
		return profileInfoView;
	}

	/**
	 * Get the listview empty header view
	 * 
	 * @return The empty header view
	 */
	public View getEmptyHeaderView() {
		// Inflated only on the first call, with no parent, and then cached. The height adjustment
		// below therefore runs once.
		if (emptyHeaderView == null) {
			emptyHeaderView = getActivity().getLayoutInflater().inflate(
					R.layout.profile_listview_empty_header, null);

			// The cast requires the host activity to implement ActivityInterface.
			ActivityBarInfo barInfo = ((ActivityInterface) getActivity())
					.getActivityBarInfo();
			if (barInfo != null) {
				ViewGroup.LayoutParams pvlp = emptyHeaderView.findViewById(
						R.id.profile_listview_empty_header_view)
						.getLayoutParams();
				int originHeight = pvlp.height;
				// The inner header view grows by the activity bar height. For example, a layout
				// height of 40 px and a bar height of 48 px give 88 px.
				pvlp.height = barInfo.getHeight()
						+ originHeight;
			}
		}
		return emptyHeaderView;
	}

	/**
	 * Get the listview second header view
	 * 
	 * @return The second header view
	 */
	public View getSecondHeaderView() {
		return secondHeaderView;
	}

	/**
	 * Subclasses may override this. initProfileInfo passes mode 0 to the profile view for this
	 * layout and 1 for any other layout.
	 */
	protected int getLayoutResId() {
		return R.layout.fragment_profile;
	}
	
	/**
	 * Return count text of corresponding list id. Only the following lists
	 * have count info:<br>
	 * 1. post count<br>
	 * 2. favorite count<br>
	 * 3. comment count
	 * 
	 * @param resources
	 *            Resources used to format the text
	 * @param listId
	 *            Corresponding list id
	 * @param info
	 *            The user info which contains list count info
	 * @return The corresponding count text. Returns empty string if current
	 *         list has no counting info under this user
	 */
	public static String getCountText(Resources resources, int listId,
			ItemInfo info) {
		// The result stays empty when resources or info is null, or when listId falls outside
		// 52–57.
		String countText = "";
		if (resources != null && info != null) {
			// Ids are handled in pairs that share one tab: 52/53 format info.priority as the post
			// count, 54/55 use info.state, and 56/57 use info.order.
			switch (listId) {
			case 52:
			case 53:
				countText = resources.getString(R.string.profile_post_count,
						info.priority);
				break;

			case 54:
			case 55:
				countText = resources.getString(R.string.profile_fav_count,
						info.state);
				break;

			case 56:
			case 57:
				countText = resources.getString(
						R.string.profile_comment_count, info.order);
				break;
			}
		}
		return countText;
	}

	@Override
	public void handleMsg(Message msg) {
		// check if still usable
		if (!isViewValid()) {
			return;
		}

		switch (msg.what) {
		case 1029:
			// get profile done on network thread
			if (msg.obj instanceof ItemInfo) {
				ItemInfo user = (ItemInfo) msg.obj;
				if (user != null) {
					userInfo = user;
					// The title becomes the name that refreshUserInfo puts in the title bar.
					userName = userInfo.title;
					refreshUserInfo(userInfo);
				}
			}
			break;
		}
	}

	private void initTitleBar(LayoutInflater inflater, ViewGroup root) {
		titleBar = root.findViewById(R.id.title_bar);
		backButton = (ImageView) titleBar.findViewById(R.id.back);
		userNameView = (TextView) titleBar.findViewById(R.id.user_name);
		backButton.setOnClickListener(clickListener);

		
		View profileHeaderEmptyView = root
				.findViewById(R.id.profile_header_empty_view);
		ActivityBarInfo barInfo = ((ActivityInterface) getActivity())
				.getActivityBarInfo();


		// The top spacer is sized to the activity bar height and shown only when both the spacer
		// and the bar info exist.
		if (profileHeaderEmptyView != null && barInfo != null) {
			profileHeaderEmptyView.getLayoutParams().height = barInfo
					.getHeight();
			profileHeaderEmptyView.setVisibility(View.VISIBLE);			
		}
	
		// updateHeader gives this mask its header drawable once real user data has been bound.
		headerMaskView = root.findViewById(R.id.profile_headr_mask_view);			
	}

	private Fragment makeFragment(int listType) {
		if (Logger.debug()) {
			Logger.d("AbsProfileFragment","makeFragment called");
		}
		Fragment fragment = null;
		Bundle args = new Bundle();// arguments
		// 52 and 54 get the "my" list fragments and 53 and 55 get the other-user variants. 56 and
		// 57 both get ProfileCommentFragment and differ only in their list_id argument.
		switch (listType) {
		case 52:
			fragment = new MyPostFragment();
			break;

		case 53:
			fragment = new UserPostFragment();
			break;

		case 54:
			fragment = new MyFavoriteFragment();
			break;

		case 55:
			fragment = new UserFavoriteFragment();
			break;

		case 56:
		case 57:
			// one comment fragment will suffice both my and user comment
			fragment = new ProfileCommentFragment();
			break;
		}

		// arguments config
		args.putInt("list_id", listType);
		args.putLong("user_id", userId);
		// Only children that implement ScrollListenerSetter receive the shared listener. Other
		// children do not move the header.
		if (fragment instanceof ScrollListenerSetter) {
			((ScrollListenerSetter) fragment).setScrollListener(scrollListener);
		}
		fragment.setArguments(args);

		return fragment;
	}

	private View initProfileInfo(LayoutInflater inflater, ViewGroup root) {
		profileInfoView = (UserProfileView) root
				.findViewById(R.id.profile_info_view);
		// The profile view is also given the offset from getTopOffset and the shared click
		// listener.
		profileInfoView.init(getLayoutResId() == R.layout.fragment_profile?0:1,getTopOffset(), clickListener);
		return profileInfoView;
	}

	

	private View initSecondHeader(LayoutInflater inflater, ViewGroup root) {
		// Inflated without a parent and not attached to root here. Callers obtain it through
		// getSecondHeaderView.
		secondHeaderView = inflater.inflate(R.layout.profile_listview_second_header,
				null);
		descriptionLayout = secondHeaderView.findViewById(R.id.description_layout);
		listInfoLayout = secondHeaderView.findViewById(R.id.list_info_layout);

		descriptionView = (TextView) secondHeaderView.findViewById(R.id.description);
		tabLayout = secondHeaderView.findViewById(R.id.profile_tab_layout);
		postTab = (TextView) secondHeaderView.findViewById(R.id.post_tab);
		favTab = (TextView) secondHeaderView.findViewById(R.id.fav_tab);
		commentTab = (TextView) secondHeaderView.findViewById(R.id.comment_tab);
		listInfoView = (TextView) secondHeaderView.findViewById(R.id.list_info);
		editAction = (TextView) secondHeaderView.findViewById(R.id.edit_action);

		postTab.setOnClickListener(clickListener);
		favTab.setOnClickListener(clickListener);
		commentTab.setOnClickListener(clickListener);
		editAction.setOnClickListener(clickListener);

		descriptionView.setOnClickListener(clickListener);
		return secondHeaderView;
	}

	private String makeFragmentTag(int listId) {
		if (Logger.debug()) {
			Logger.d("AbsProfileFragment","makeFragmentTag tag is " + "TabFragment:" + listId);
		}
		// For example, list 54 gets the tag "TabFragment:54". switchFragment looks children up by
		// this tag, so each list id is created once and afterwards only shown or hidden.
		return "TabFragment:" + listId;
	}

	public SpannableStringBuilder buildColoredLabel(int labelResId,
			String value) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		String follow = getActivity().getString(labelResId);
		ssb.append(follow);
		ssb.append(value);
		// Only the value part is coloured. If the label is 7 characters long and value is "120",
		// the span covers 7 to 10. EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge
		// uncoloured.
		ssb.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						appData.isNightMode() ? R.color.s6_night
								: R.color.s6)), follow.length(),
				follow.length() + value.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}

	private void updateHeader(ItemInfo info) {

		if (getActivity() == null || accountManager == null) {
			return;
		}

		// The placeholder layout applies only while logged out and when viewing userId 0 or the
		// account's own id. Otherwise a null info leaves the views unchanged.
		boolean showDefaultLayout = false;
		if (!accountManager.isLogin()) {
			if (userId == 0 || userId == accountManager.getUserId()) {
				showDefaultLayout = true;
			}
		}
		if (showDefaultLayout) {

			profileInfoView.locationView.setText("--");
			profileInfoView.scoreView.setText("--");

			profileInfoView.followingView.setText("--");
			profileInfoView.followerView.setText("--");
			profileInfoView.followInfoLayout.setVisibility(View.GONE);

			if (profileInfoView.toolbarView != null) {
				RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) profileInfoView.toolbarView
						.getLayoutParams();
				// The toolbar is pushed down by four times the padding. The data branch below
				// resets it to one padding.
				vlp.topMargin = getResources().getDimensionPixelSize(
						R.dimen.profile_follow_and_publish_padding_top) * 4;
			}
			descriptionView.setText("--");
			listInfoView.setText("--");
			profileInfoView.avatarImage.setImageURI(null);

		} else {
			if (info != null) {
				// ItemInfo fields map onto the header as follows: text is the location, rank the
				// score, size the following count, count the follower count, linkUrl the
				// description and imageUrl the avatar.
				profileInfoView.locationView.setText(info.text);

				profileInfoView.scoreView.setText(buildColoredLabel(
						R.string.profile_score_count,
						String.valueOf(info.rank)));

				profileInfoView.followingView.setText(buildColoredLabel(
						R.string.profile_following_count,
						String.valueOf(info.size)));
				profileInfoView.followerView.setText(buildColoredLabel(
						R.string.profile_follower_count,
						String.valueOf(info.count)));

				descriptionView.setText(info.linkUrl);
				// Uses currentListId, so before the first switchFragment (-1) the count text is
				// empty.
				listInfoView.setText(getCountText(getActivity()
						.getResources(), currentListId, info));

				profileInfoView.setData(info.imageUrl);
				int margin = getResources()
						.getDimensionPixelSize(
								R.dimen.profile_follow_and_publish_padding_top);
				RelativeLayout.LayoutParams vlp = (RelativeLayout.LayoutParams) profileInfoView.toolbarView
						.getLayoutParams();
				if (margin != vlp.topMargin) {
					vlp.topMargin = margin;
				}
				onUserInfoBound( info);	
				// Only a missing background or a plain colour background is replaced, so any other
				// drawable already set is kept.
				if(headerMaskView.getBackground() == null || headerMaskView.getBackground() instanceof ColorDrawable) {
					headerMaskView.setBackgroundResource(R.drawable.bg_channel_header_mask);
				}
			}

		}
	}

	/**
	 * Binding order is title bar name, then header, then the onBindingDone hook. Nothing happens
	 * while the view is invalid.
	 */
	protected final void refreshUserInfo(ItemInfo user) {
		if (isViewValid()) {
			userNameView.setText(userName);
			updateHeader(user);
			onBindingDone();
		}
	}

	void openSettingOrLogin() {
		FragmentActivity activity = getActivity();
		// A null accountManager counts as logged out, which leads to the login screen.
		boolean logined = accountManager != null
				&& accountManager.isLogin();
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
	 * Show follow list activity
	 */
	void openFollowing() {
		// Both counts default to 0 before the profile is fetched. This differs from openFans only
		// in current_item 0 versus 1 and in the reported event.
		int user_follow_count = userInfo != null ? userInfo.size : 0;
		int user_fans_count = userInfo != null ? userInfo.count : 0;
		Intent intent = new Intent(getActivity(), FollowFansActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("user_follow_count", user_follow_count);
		intent.putExtra("user_fans_count", user_fans_count);
		intent.putExtra("current_item", 0);
		getActivity().startActivity(intent);
		reportEvent("enter_follow");
	}
	/**
	 * Show fans list activity
	 */
	void openFans() {
		int user_follow_count = userInfo != null ? userInfo.size : 0;
		int user_fans_count = userInfo != null ? userInfo.count : 0;
		Intent intent = new Intent(getActivity(), FollowFansActivity.class);
		intent.putExtra("user_id", userId);
		intent.putExtra("user_follow_count", user_follow_count);
		intent.putExtra("user_fans_count", user_fans_count);
		intent.putExtra("current_item", 1);
		getActivity().startActivity(intent);
		reportEvent("enter_fans");
	}
	/**
	 * Open browser to show score help info
	 */
	void openHelp() {
		Intent intent = new Intent(getActivity(),
				BrowserActivity.class);
		intent.putExtra("title",
				getString(R.string.title_help));
		// The help page address comes from a string resource and is passed as the intent data.
		intent.setData(Uri.parse(getString(R.string.my_help_url)));
		startActivity(intent);
	}

	/**
	 * For the paired ids, exactly one tab ends up selected. Other ids leave the selection as it
	 * was but still refresh the count text.
	 */
	private void updateTabSelection(int listId) {
		switch (listId) {
		case 52:
		case 53:
			postTab.setSelected(true);
			favTab.setSelected(false);
			commentTab.setSelected(false);
			break;

		case 54:
		case 55:
			postTab.setSelected(false);
			favTab.setSelected(true);
			commentTab.setSelected(false);
			break;

		case 56:
		case 57:
			postTab.setSelected(false);
			favTab.setSelected(false);
			commentTab.setSelected(true);
			break;
		}
		// Reads currentListId rather than listId. switchFragment stores the new id before calling
		// this, so the text matches the new list.
		listInfoView.setText(getCountText(getActivity()
				.getResources(), currentListId, userInfo));
	}

	protected void onUserInfoBound(ItemInfo info) {
	}
	private void initRotateAnimation() {
		rotateAnimation = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);
		rotateAnimation.setDuration(600);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	/**
	 * Switch the shown sub-fragment to the list of the given id
	 * 
	 * @param listId
	 *            The list id to show
	 */
	protected final void switchFragment(int listId) {
		if (Logger.debug()) {
			Logger.d("AbsProfileFragment","switch fragment called list id is " + listId);
		}
		if (currentListId == listId) {
			if (Logger.debug()) {
				Logger.d("AbsProfileFragment","same category level so return");
			}
			return;
		}

		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		if (currentFragment != null) {
			// hide current list fragment.
			ft.hide(currentFragment);
			((BaseFragment)currentFragment).setActive(false);
		}

		String tag = makeFragmentTag(listId);
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = makeFragment(listId);
			ft.add(R.id.fragment_container, fragment, tag);
		} else {
			ft.show(fragment);
		}
		((BaseFragment)fragment).setActive(true);
		if (ft != null) {
			ft.commitAllowingStateLoss();
		}

		// Stored only after the commit. updateTabSelection depends on this value.
		currentListId = listId;
		currentFragment = fragment;

		updateTabSelection(currentListId);
	}

	private void readArguments() {
		final Bundle args = getArguments();
		// getArguments() must not be null. A missing id becomes -1.
		userId = args.getLong("user_id", -1);
		userName = args.getString("user_name");
		avatarUrl = args.getString("user_avatar_url");
		userDescription = args.getString("user_description");

	}
	/**
	 * Internal background data fetch
	 * 
	 * @param context
	 */
	protected final void loadUserProfile(Context context) {
		// Starts a new task on each call. Its result arrives at handleMsg through messageHandler.
		UserInfoFetchTask fetcher = new UserInfoFetchTask(context, userId,
				messageHandler);
		fetcher.start();
	}

	/**
	 * Sub classes should override this to report corresponding event ID
	 * 
	 * @param event
	 */
	protected abstract void reportEvent(String event);

	// ---------------- lifecycle methods ----------------

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		// accountManager and appData must be set before refreshUserInfo, because updateHeader
		// returns early without accountManager and buildColoredLabel reads appData.
		accountManager = SpipeDataManager.getInstance();
		appData = AppData.initAdSdkIfNeeded();
		readArguments();
		// For example, a 48 px title bar plus a 24 px status bar gives 72.
		titleBarHeight = getResources().getDimensionPixelSize(
				R.dimen.title_bar_height)
				+ ViewUtils.getStatusBarHeight(getActivity());
		initRotateAnimation();
		// On first creation userInfo is still null, so only the placeholder branch of updateHeader
		// can change the views here.
		refreshUserInfo(userInfo);

	}
	/**
	 * Called on every list scroll with true while the tab layout's top is at or above
	 * titleBarHeight.
	 */
	protected void onHeaderStuckChanged(boolean isStuck) 
	{

	}

	
	/**
	 * Final, with a fixed order. The initViews hook runs last so that subclasses see every base
	 * view already bound.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(getLayoutResId(),
				container, false);
		initTitleBar(inflater, root);
		initProfileInfo(inflater, root);
		initSecondHeader(inflater, root);
		initViews(root, savedInstanceState);
		return root;
	}
	protected void initViews(View root, Bundle savedInstanceState) 
	{

	}
	@Override
	public void onResume() {
		super.onResume();		
		// Runs on every resume, so the profile is fetched again each time shouldLoadProfile allows
		// it.
		if (shouldLoadProfile()) {
			loadUserProfile(getActivity());
		}
	
		// If the default id equals the shown list, switchFragment returns without changes.
		switchFragment(getDefaultListId());
	}
	
	protected void onBindingDone() 
	{

	}

	protected boolean shouldLoadProfile() 
	{
		// Subclasses narrow this. The base class fetches on every resume.
		return true;
		
	}

	protected abstract int getDefaultListId();

	protected abstract void onPostTabClicked();
	
	protected abstract void onFavTabClicked();

	protected abstract void onCommentTabClicked();

	/**
	 * A result is set only when userInfo exists: itemId, visible as is_following, priority as
	 * ugc_count and count as followers. The activity finishes in either case.
	 */
	public void finishWithResult() {
		final Activity activity = getActivity();
		Intent intent = new Intent();
		if (userInfo != null) {
			intent.putExtra("user_id", userInfo.itemId);
			intent.putExtra("is_following", userInfo.visible);
			intent.putExtra("ugc_count", userInfo.priority);
			intent.putExtra("followers", userInfo.count);
			getActivity().setResult(Activity.RESULT_OK, intent);
		}
		activity.finish();
	}

	protected void onAvatarClicked() {
	};

	protected void onUserNameClicked() {
	};

	protected void onDescriptionClicked() {
	};
	public int getTopOffset() {
		// Requires the host to be a BaseTitleBarActivity. For example, a 44 px top title bar plus
		// a 48 px bar with flag 0x1 set gives 92. Without the flag the result is 44.
		ActivityBarInfo barInfo = ((BaseTitleBarActivity) getActivity()).getActivityBarInfo();
		int topMargin = 0;
		// flag bit 0x1 adds the bar height to the offset
		if (barInfo != null && (barInfo.getFlags()&1)!=0) {
			topMargin = getResources().getDimensionPixelOffset(
					R.dimen.top_title_bar_height);
			topMargin += barInfo.getHeight();
		} else {
			topMargin = getResources().getDimensionPixelOffset(
					R.dimen.top_title_bar_height);
		}
		return topMargin;
	};
}
