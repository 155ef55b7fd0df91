/*
 * Hosts the home feed's channel tabs: a category tab strip drives a view pager whose pages are
 * child fragments built per channel type. Channels come from ChannelManager, which calls
 * onTabsReady when they change; the list is reloaded at once if the fragment is active, otherwise
 * on the next onResume. The pager adapter keeps a weak reference to the current page and calls it
 * through TabController when the page changes, when this fragment is hidden or shown, and when the
 * selected tab is clicked again. The video player's margins are kept clear of the title bar,
 * category strip and tab bar.
 */
package com.ss.android.essay.base.main;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.app.BaseFragmentPagerAdapter;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.SSViewPager;
import com.ss.android.common.util.Logger;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.channel.loader.TabsCallback;
import com.ss.android.essay.base.channel.ChannelManager;
import com.ss.android.essay.base.channel.model.ChannelTab;
import com.ss.android.essay.base.feed.ui.DislikeGuideFeedFragment;
import com.ss.android.essay.base.feed.ui.DongtaiFragment;
import com.ss.android.essay.base.feed.ui.SameCityFragment;
import com.ss.android.essay.base.feed.ui.BaseFeedFragment2;
import com.ss.android.essay.base.main.widget.CategoryTabStrip;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements
		TabsCallback, CategoryTabStrip.OnTabClickListener {

	private AppData app;
	private SSViewPager viewPager;
	CategoryTabStrip tabStrip;

	/**
	 * One list shared with the adapter, which reads it for count, titles and pages; reloadChannels
	 * refills it in place rather than replacing it.
	 */
	private List<ChannelTab> channels = new ArrayList<ChannelTab>();
	private ChannelPagerAdapter adapter;
	private boolean refreshPending; // If the tabs haven't been been shown to
									// the user, set this to true to load new
									// tabs when the fragment is next displayed.

	private boolean initialTabClicked = false;

	private ViewPager.OnPageChangeListener pageChangeListener = new PageScrollListener(this);

	/**
	 * Runs when this fragment becomes visible again and calls onTabHidden on the adapter's current
	 * page; it does nothing before the adapter exists or when the current page is not a
	 * TabController.
	 */
	private void notifyPageShown() {
		if (adapter != null) {
			TabController page = adapter.getCurrentPage();
			if (page != null) {
				page.onTabHidden();
			}
		}
	}

	/**
	 * Runs when this fragment is hidden and asks the current page, if any, to scrollToTop.
	 */
	private void notifyPageHidden() {
		if (adapter != null) {
			TabController page = adapter.getCurrentPage();
			if (page != null) {
				page.scrollToTop();
			}
		}
	}

	/**
	 * Runs once per fragment instance, from onResume. With remember-position on, it clicks the tab
	 * view at the saved position, and a position with no view is ignored; otherwise the saved
	 * position is reset to 0.
	 */
	private void performInitialTabClick() {
		if (!initialTabClicked) {
			if (app.isRememberPosition()) {
				View tabView = tabStrip.getTabView(app.getTabPosition());
				if (tabView != null) {
					tabView.performClick();
				}
			} else {
				app.setTabPosition(0);
			}
			initialTabClicked = true;
		}
	}

	/**
	 * Needs adapter and tabStrip, so it can only run after onActivityCreated. Clearing
	 * refreshPending first keeps a deferred reload from repeating on later resumes.
	 */
	private void reloadChannels() {
		refreshPending = false;
		channels.clear();
		channels.addAll(ChannelManager.getInstance(getActivity()).getChannels());
		adapter.notifyDataSetChanged();
		tabStrip.populate();
	}
	
	final VideoPlayController getVideoPlayer() {
		return VideoPlayerContext.getPlayerFrom(getActivity());
	}
	
	private void updateVideoPlayerRect() {
		VideoPlayController player = VideoPlayerContext
				.getPlayerFrom(getActivity());
		if (player != null) {
			// The top margin is the title bar plus the category strip, for example 48 px + 40 px =
			// 88 px; the bottom margin is the tab bar height, and left and right stay 0.
			final int top = getResources().getDimensionPixelSize(
					R.dimen.title_bar_height)
					+ getResources().getDimensionPixelSize(
							R.dimen.category_height);
			final int bottom = getResources().getDimensionPixelSize(
					R.dimen.tab_height);
			player.updateMargins(new Rect(0, top, 0, bottom));
		}
	}

	@Override
	public void onTabReselected(int position) {
		refreshPage("refresh_topbar");
	}
	
	/**
	 * Treats the current page as entered again: it calls onTabShown (a WebTabFragment reloads its
	 * page) and logs an event named by the page's tab tag with enterFrom, such as "refresh_topbar"
	 * or "refresh_button".
	 */
	public void refreshPage(String enterFrom) {
		if (adapter != null) {
			TabController page = adapter.getCurrentPage();
			if (page != null) {
				page.onTabShown();
				EventLogger.onEvent(getActivity(), page.getTabTag(), enterFrom);
			}
		}
	}

	@Override
	public void onTabSelected(int position) {
		// position indexes channels directly, so it must lie within the current list; the pager
		// jumps without smooth scrolling.
		ChannelTab channel = channels.get(position);
		EventLogger
				.onEvent(getActivity(), "click_topbar", channel.umengEvent);
		viewPager.setCurrentItem(position, false);
	}

	/**
	 * Our tabs are ready on first load, or when they get modified. When the
	 * tabs change, go ahead and populate the tabs.
	 * 
	 */
	@Override
	public void onTabsReady() {
		if (isViewValid()) {
			if (!isActive()) {
				refreshPending = true;
			} else {
				reloadChannels();
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		app = AppData.initAdSdkIfNeeded();

		// The adapter must exist before reloadChannels, which notifies it, and the listener is
		// registered first so later channel changes reach onTabsReady.
		adapter = new ChannelPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		tabStrip.setNight(app.isNightMode());
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnTabClickListener(this);
		tabStrip.addOnPageChangeListener(pageChangeListener);

		ChannelManager.getInstance(getActivity())
				.registerListener(this);
		reloadChannels();
		updateVideoPlayerRect();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.main_fragment, container,
				false);
		viewPager = (SSViewPager) rootView.findViewById(R.id.view_pager);
		tabStrip = (CategoryTabStrip) rootView.findViewById(R.id.category_tab);
		View rightArrow = rootView.findViewById(R.id.right_arrow);
		rightArrow.setOnClickListener(new RightArrowListener(this));
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding releases the player before the page is told; showing re-applies the player
		// margins first.
		if (hidden) {
			VideoPlayController player = VideoPlayerContext
					.getPlayerFrom(getActivity());
			if (player != null) {
				player.release();
			}
			notifyPageHidden();
		} else {
			updateVideoPlayerRect();
			notifyPageShown();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Applies a channel change that arrived while inactive, then restores the saved tab, which
		// only happens on the first resume.
		if (refreshPending) {
			reloadChannels();
		}
		performInitialTabClick();
	}

	private class ChannelPagerAdapter extends
			BaseFragmentPagerAdapter implements
			CategoryTabStrip.TabItemProvider {

		/**
		 * Weak reference to the pager's current primary item, set in setPrimaryItem, so
		 * getCurrentPage can reach the page without keeping it alive.
		 */
		private WeakReference<?> curTransactionField;

		private Field curFragmentRef = null;

		public ChannelPagerAdapter(FragmentManager fm) {
			super(fm);
			// Make the base adapter's pending transaction field accessible
			try {
				// Looks up the base adapter's declared field "b" by reflection; any failure is
				// only logged and leaves curFragmentRef null.
				curFragmentRef = BaseFragmentPagerAdapter.class
						.getDeclaredField("b");
				curFragmentRef.setAccessible(true);
			} catch (Exception ex) {
				Logger.w("MainFragment",
						"get mCurTransaction Field exception: " + ex);
			}
		}

		@Override
		public Fragment getItem2(int position) {
			// Channel type picks the page and its arguments: 1 and 5 pass listId as mix_type, 2
			// passes it as category_id with level 6, 4 passes the url with day/night on, and 3
			// takes none. Any other type returns null.
			ChannelTab tab = channels.get(position);
			Bundle args = new Bundle();
			Fragment fragment = null;
			if (tab.type == 1) {
				args.putInt("mix_type", tab.listId);
				fragment = new DislikeGuideFeedFragment();
			} else if (tab.type == 3) {
				fragment = new DongtaiFragment();
			} else if (tab.type == 4) {
				args.putString("bundle_url", tab.url);
				args.putBoolean("bundle_use_day_night", true);
				fragment = new WebTabFragment();
			} else if (tab.type == 2) {
				args.putInt("category_id", tab.listId);
				args.putInt("category_level", 6);
				fragment = new BaseFeedFragment2();
			} else if (tab.type == 5) {
				args.putInt("mix_type", tab.listId);
				fragment = new SameCityFragment();
			}
			if (fragment != null) {
				fragment.setArguments(args);
			}
			return fragment;
		}
		
		public TabController getCurrentPage() {
			// Null before the first setPrimaryItem, after the page has been collected, or when the
			// page is not a TabController.
			if (curTransactionField != null) {
				Object object = curTransactionField.get();
				if (object instanceof TabController) {
					return (TabController) object;
				}
			}
			return null;
		}
		
		@Override
		public ChannelTab getItem(int position) {
			return channels.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// After the base class destroys the page, it is also removed through b when that is
			// non-null; an exception there is logged, not thrown.
			super.destroyItem(container, position, object);
			if (object instanceof Fragment) {
				try {
					Fragment f = (Fragment) object;
					if (b != null) {
						b.remove(f);
					}
				} catch (Exception ex) {
					Logger.w("MainFragment",
							"destroyItem remove fragment exception: " + ex);
				}
			}
		}

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return channels.get(position).name;
		}
		
		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// ViewPager calls this repeatedly for the same page, so work is done only when the
			// primary object changes.
			super.setPrimaryItem(container, position, object);
			if (object == null) {
				curTransactionField = null;
			} else {
				Object current = curTransactionField != null ? curTransactionField
						.get() : null;
				// On a change, for example from page 0 to page 2, the old page gets scrollToTop,
				// the new page gets onTabHidden, "<umengEvent>_topbar" with "enter" is logged for
				// channel 2, and 2 is saved as the tab position performInitialTabClick restores.
				if (current != object) {
					curTransactionField = new WeakReference<Object>(object);
					if (current instanceof TabController) {
						((TabController) current).scrollToTop();
					}
					if (object instanceof TabController) {
						((TabController) object).onTabHidden();
					}
					ChannelTab tab = channels.get(position);
					EventLogger
							.onEvent(getActivity(),
									tab.umengEvent + "_topbar",
									"enter");
					app.setTabPosition(position);
				}
			}
		}
	}

}
