/*
 * Switches between two child pages in one container, a "hot" MainFragment and a "dongtai"
 * DongtaiFragment, found by fragment tag, with the visible one kept in currentTag. The tab views
 * carry those tags and TabClickListener2 passes them to switchTab, and the selected tag survives
 * recreation through the saved state. On resume or when shown, a throttled DongtaiUpdateTask may
 * run, and its reply comes through the WeakHandler to handleMsg, which stores the new-dongtai flag
 * and updates the follow indicator. Hiding, refresh clicks and activity results are passed on to
 * the child fragments.
 */
package com.ss.android.essay.base.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.StringUtils;
import com.ss.android.common.util.WeakHandler;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.app.ItemChangeListener;
import com.ss.android.essay.base.feed.ui.DongtaiFragment;
import com.ss.android.essay.base.followfans.notice.SocialData;
import com.ss.android.essay.base.followfans.request.DongtaiUpdateTask;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;

import java.util.List;

public class MainTabFragment extends ProfileHeaderFragment implements
		WeakHandler.HandlerCallback, ItemChangeListener {

	protected WeakHandler handler;

	/**
	 * Starts as "hot" and is replaced by a saved value in onActivityCreated.
	 */
	String currentTag = "hot";

	private View hotTab;
	private View dongtaiTab;
	private View followIndicator;
	private FragmentManager fragmentManager;
	private boolean followFetching;
	private long lastFollowFetchTime;
	private long lastRefreshTime;

	private View.OnClickListener tabClickListener = new TabClickListener2(this);
	
	private View.OnClickListener publishClickListener = new PublishClickListener(this);

	/**
	 * Tells the old fragment at once and queues its hide in the caller's transaction, which the
	 * caller commits.
	 */
	private void hideCurrentFragment(FragmentTransaction ft) {
		if (!StringUtils.isEmpty(currentTag)) {
			Fragment oldFragment = fragmentManager.findFragmentByTag(currentTag);
			if (oldFragment != null) {
				oldFragment.onHiddenChanged(true);
				ft.hide(oldFragment);
			}
		}
	}

	/**
	 * With the current tag nothing is hidden, but the page is still attached or shown and the
	 * transaction committed, which onActivityCreated relies on. Each page is created only the
	 * first time, then reattached or shown. A tag other than the two known ones hides the old
	 * page, shows nothing and still becomes currentTag.
	 */
	final void switchTab(String tag) {
		if (!StringUtils.isEmpty(tag)) {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (!tag.equals(currentTag)) {
				hideCurrentFragment(ft);
			}

			Fragment f = fragmentManager.findFragmentByTag(tag);
			if ("hot".equals(tag)) {
				if (f != null) {
					if (f.isDetached()) {
						ft.attach(f);
					}
					if (f.isHidden()) {
						ft.show(f);
					}
				} else {
					MainFragment mainFragment = new MainFragment();
					ft.add(R.id.fragment_container, mainFragment, "hot");
				}
				hotTab.setSelected(true);
				dongtaiTab.setSelected(false);
			} else if ("dongtai".equals(tag)) {
				if (f != null) {
					if (f.isDetached()) {
						ft.attach(f);
					}
					if (f.isHidden()) {
						ft.show(f);
					}
				} else {
					DongtaiFragment dongtaiFragment = new DongtaiFragment();
					ft.add(R.id.fragment_container, dongtaiFragment, "dongtai");
				}
				hotTab.setSelected(false);
				dongtaiTab.setSelected(true);
			}
			ft.commit();
			currentTag = tag;
		}
	}

	private View getTitleBarView() {
		FragmentActivity activity = getActivity();
		if (activity instanceof RefreshViewProvider) {
			return ((RefreshViewProvider) activity).getRefreshView();
		}
		return null;
	}

	/**
	 * Returns early when logged out, when new dongtai is already flagged, while followFetching is
	 * set, without network, or when throttled: within 60 s of the last request start or 5 min of
	 * the last handled reply. For example, a reply handled 2 minutes ago blocks a new request.
	 */
	private void fetchFollowFans() {
		if (!this.accountManager.isLogin()) {
			return;
		}
		if (this.appSettings.hasNewDongtai() || this.followFetching) {
			return;
		}
		long now = System.currentTimeMillis();
		if ((now - lastRefreshTime < 60000l)
				|| (now - lastFollowFetchTime < 300000l)) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(getActivity())) {
			return;
		}
		lastRefreshTime = now;
		DongtaiUpdateTask.DongtaiUpdateInfo info = new DongtaiUpdateTask.DongtaiUpdateInfo();
		// The request asks for updates since SocialData's refresh time, and the reply arrives in
		// handleMsg.
		info.minTime = SocialData.getInstance().getRefreshTime();
		new DongtaiUpdateTask(handler, info).start();
	}

	@Override
	protected void initViews(View rootView) {
		hotTab = rootView.findViewById(R.id.main_best);
		dongtaiTab = rootView.findViewById(R.id.main_follow);
		followIndicator = rootView.findViewById(R.id.follow_indicator);
		ImageView publishBtn = (ImageView) rootView.findViewById(R.id.publish_btn);
		// TabClickListener2 reads these tags and passes them to switchTab.
		hotTab.setTag("hot");
		dongtaiTab.setTag("dongtai");
		hotTab.setOnClickListener(tabClickListener);
		dongtaiTab.setOnClickListener(tabClickListener);
		publishBtn.setOnClickListener(publishClickListener);

		View refreshView = getTitleBarView();
		if (refreshView != null) {
			refreshView.setOnClickListener(new RefreshClickListener(this));
		}
	}

	/**
	 * The listener arguments are not used; these two only show or hide the activity's refresh
	 * view.
	 */
	@Override
	public void addListener(ItemChangeListener listener) {
		View refreshView = getTitleBarView();
		if (refreshView != null) {
			refreshView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void notifyChanged() {
	}

	@Override
	public void removeListener(ItemChangeListener listener) {
		View refreshView = getTitleBarView();
		if (refreshView != null) {
			refreshView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The cast follows currentTag: "hot" refreshes the MainFragment's current channel page, and
	 * "dongtai" calls onTabShown on the DongtaiFragment.
	 */
	public void refreshCurrentPage(String enterFrom) {
		Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
		if ("hot".equals(currentTag)) {
			((MainFragment) fragment).refreshPage(enterFrom);
		} else if ("dongtai".equals(currentTag)) {
			((DongtaiFragment) fragment).onTabShown();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.main_tab_fragment;
	}

	public void updateFollowIndicator() {
		AppData app = AppData.initAdSdkIfNeeded();
		if (app.hasNewDongtai()) {
			followIndicator.setVisibility(View.VISIBLE);
		} else {
			followIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void handleMsg(Message msg) {
		// 1063 carries a DongtaiUpdateInfo whose hasNew flag is stored, the indicator is updated
		// if the view still exists, and the reply time starts the 5-minute throttle; 1064 only
		// clears followFetching.
		switch (msg.what) {
		case 1063:
			followFetching = false;
			lastFollowFetchTime = System.currentTimeMillis();
			DongtaiUpdateTask.DongtaiUpdateInfo info = (DongtaiUpdateTask.DongtaiUpdateInfo) msg.obj;
			this.appSettings.setHasNewDongtai(info.hasNew);
			if (isViewValid()) {
				updateFollowIndicator();
			}
			break;
		case 1064:
			followFetching = false;
			break;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.handler = new WeakHandler(this);

		fragmentManager = getChildFragmentManager();

		String tag = null;
		if (savedInstanceState != null) {
			tag = savedInstanceState.getString("current_tag");
		}
		if (tag != null) {
			currentTag = tag;
		}
		Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
		List<Fragment> fragmentList = fragmentManager.getFragments();

		// Detaches every restored child except the one tagged currentTag, so only that page stays
		// live for switchTab; if no child has the tag, all are detached and switchTab adds a new
		// page.
		if (fragmentList != null && fragmentList.size() > 0) {
			FragmentTransaction ft = fragmentManager.beginTransaction();

			for (int i = 0; i < fragmentList.size(); i++) {
				Fragment showFragment = fragmentList.get(i);
				if (showFragment != fragment) {
					ft.detach(showFragment);
				}
			}
			ft.commit();
		}

		switchTab(currentTag);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding releases the video player and showing may start a follow fetch; either way the
		// current child is told, so MainFragment releases or restores its own state too.
		if (hidden) {
			VideoPlayController player = VideoPlayerContext
					.getPlayerFrom(getActivity());
			player.release();
		} else {
			fetchFollowFans();
		}
		Fragment fragment = fragmentManager.findFragmentByTag(currentTag);
		if (fragment != null) {
			fragment.onHiddenChanged(hidden);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		fetchFollowFans();
		updateFollowIndicator();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onActivityCreated to reopen the same tab.
		outState.putString("current_tag", currentTag);
		super.onSaveInstanceState(outState);
	}
}
