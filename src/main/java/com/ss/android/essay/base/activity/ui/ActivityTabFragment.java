/*
 * Hosts two tabs in a ViewPager with a tab strip. Page 0 is a NewActivityFragment and page 1 an
 * ActivityListFragment; TabPagerAdapter creates both lazily and holds them only through weak
 * references. When a page is selected, PageChangeListener calls selectPage, which records
 * currentFragment and calls addListener on the shown tab and removeListener on the other. A click
 * on the host activity's refresh view, found through RefreshViewProvider, calls notifyChanged on
 * currentFragment, and setRefreshing lets a tab animate that view while it loads. Between onStart
 * and onStop the fragment is registered with EventBus, whose FlagHolder events show or hide the
 * refresh view.
 */
package com.ss.android.essay.base.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.essay.base.R;
import com.ss.android.essay.base.app.AppData;
import com.ss.android.essay.base.app.ItemChangeListener;
import com.ss.android.essay.base.popup.FlagHolder;
import com.ss.android.essay.base.main.RefreshViewProvider;
import com.ss.android.essay.base.video.VideoPlayController;
import com.ss.android.essay.base.video.VideoPlayerContext;
import com.ss.android.newmedia.app.BasePageChangeListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class ActivityTabFragment extends BaseFragment implements FeedHost
{
	private Fragment currentFragment;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private View backButton;
	
	private Animation refreshAnimation;
	
	protected AppData appData;
	
	private View.OnClickListener titleClickListener = new RefreshClickListener(this);
	
	private BasePageChangeListener pageChangeListener = new PageChangeListener(this);
	
	// Switches to the page and tells every tab whether it is now the shown one.
	void selectPage(int position)
	{
		// Out-of-range positions are ignored. A tab that is not yet created, or has already been
		// collected from its weak reference, comes back null and fails the instanceof test, so it
		// is skipped.
		if (position < 0 || position >= pagerAdapter.getCount())
			return;
		viewPager.setCurrentItem(position);
		
		int count = pagerAdapter.getCount();
		currentFragment = pagerAdapter.getFragment(position);
		for (int i = 0; i < count; ++i)
		{
			Fragment fragment = pagerAdapter.getFragment(i);
			if (fragment instanceof ItemChangeListener)
			{
				ItemChangeListener listener = (ItemChangeListener)fragment;
				if (i == position)
				{
					// Each tab passes itself as the argument.
					listener.addListener(listener);
				}
				else 
				{
					listener.removeListener(listener);
				}
			}
		}
	}
	
	/**
	 * Returns null when the host activity is not a RefreshViewProvider; every caller checks for
	 * that.
	 */
	private View findRefreshView()
	{
		FragmentActivity activity = getActivity();
		if (activity instanceof RefreshViewProvider)
		{
			return ((RefreshViewProvider) activity).getRefreshView();
		}
		return null;
	}
	
	final VideoPlayController getVideoPlayer()
	{
		FragmentActivity activity = getActivity();
		return VideoPlayerContext.getPlayerFrom(activity);
	}
	
	/**
	 * Called by ActivityListFragment.updateEmptyView. Starts the refresh animation while loading
	 * and clears it otherwise.
	 */
	public void setRefreshing(boolean refreshing)
	{
		View target = findRefreshView();
		if (target != null)
		{
			if (refreshing)
			{
				target.startAnimation(refreshAnimation);
			}
			else 
			{
				target.clearAnimation();
			}
		}
	}
			
	public void refreshCurrentTab()
	{
		// Both tab types implement ItemChangeListener, so the cast holds for any fragment
		// TabPagerAdapter creates.
		if (currentFragment != null)
		{
			((ItemChangeListener)currentFragment).notifyChanged();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		appData = AppData.initAdSdkIfNeeded();
		refreshAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.refresh);
		
		boolean inActivity = false;
		Bundle arguments = getArguments();
		if (arguments != null)
		{
			// The back button stays hidden unless the is_in_activity argument is true. backButton
			// was found in onCreateView, which runs first.
			inActivity = arguments.getBoolean("is_in_activity");
		}
		if (inActivity)
		{
			backButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (currentFragment != null)
		{
			// Results are passed on to the shown tab only.
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_tab_fragment_layout, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.pager);
		backButton = view.findViewById(R.id.back);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// With two pages, a limit of 2 keeps both tab fragments alive while either is shown.
		viewPager.setOffscreenPageLimit(2);
		tabStrip.setHighlightTitle(true);
		tabStrip.setOverlayIndicator(true);
		tabStrip.setViewPager(viewPager);
		View refreshView = findRefreshView();
		if (refreshView != null)
		{
			refreshView.setOnClickListener(titleClickListener);
		}
		tabStrip.setOnPageChangeListener(pageChangeListener);
		backButton.setOnClickListener(new FinishClickListener(this));
		return view;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * EventBus delivers this only while the fragment is registered. A set flag hides the refresh
	 * view and a cleared one shows it again.
	 */
	public void onEvent(FlagHolder holder)
	{
		View refreshView = findRefreshView();
		if (refreshView != null)
		{
			if (holder.getFlag())
			{
				refreshView.setVisibility(View.GONE);
			}
			else 
			{
				refreshView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	/**
	 * Creates the tab fragments and their custom tab views; the a methods are the tab strip's
	 * callbacks.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.c_2
	{
		private final String[] titles;
		/**
		 * Holds a weak reference per position, so getFragment returns null for a tab that was
		 * never created or has been collected.
		 */
		private final SparseArray<WeakReference<Fragment>> fragments;
		/**
		 * One inflated tab view per position, created on first request and reused after that.
		 */
		private final View[] tabViews;
		
		public TabPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
			titles = new String[2];
			titles[0] = getString(R.string.activity_tab_new);
			titles[1] = getString(R.string.activity_tab_history);
			fragments = new SparseArray<WeakReference<Fragment>>();
			tabViews = new View[titles.length];
		}
		
		class TabHolder
		{
			TextView titleView;
			ImageView badgeView;
		}
		
		@Override
		public View a(int position, ViewGroup parent)
		{
			Log.d("MyPagerAdapter", "getTextTabView called");
			View tabView = tabViews[position];
			if (tabView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				tabView = inflater.inflate(R.layout.activity_tab_layout, parent, false);
				tabViews[position] = tabView;
			}
			return tabView;
		}
		
		/**
		 * Finds the title and badge views once and caches them in a TabHolder stored as the tab
		 * view's tag.
		 */
		@Override
		public TextView a(View tabView)
		{
			Log.d("MyPagerAdapter", "getTextViewInTab called");
			TabHolder holder;
			Object tag = tabView.getTag();
			if (tag instanceof TabHolder)
			{
				holder = (TabHolder) tag;
			}
			else 
			{
				holder = new TabHolder();
				holder.titleView = (TextView) tabView.findViewById(R.id.tab_text);
				holder.badgeView = (ImageView) tabView.findViewById(R.id.tab_badge);
				tabView.setTag(holder);
			}
			return holder.titleView;
		}
		
		/**
		 * Moves the pager to the tapped tab.
		 */
		@Override
		public void a(int position)
		{
			viewPager.setCurrentItem(position);
		}

		public Fragment getFragment(int position)
		{
			Fragment fragment = null;
			WeakReference<Fragment> ref = fragments.get(position); 
			if (ref != null)
			{
				fragment = ref.get();
			}
			return fragment;
		}
		
		@Override
		public int getCount()
		{
			return titles.length;
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			switch (position)
			{
			// The first tab is the one shown at start, so it also becomes currentFragment.
			case 0:
				NewActivityFragment newFragment = new NewActivityFragment();
				fragment = newFragment;
				currentFragment = newFragment;
				break;
			case 1:
				fragment = new ActivityListFragment();
				break;
			}
			fragments.put(position, new WeakReference<Fragment>(fragment));
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Tabs restored by the fragment manager skip getItem, so they are recorded here too, and
			// the restored shown page becomes the current tab.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, new WeakReference<Fragment>(fragment));
			if (position == viewPager.getCurrentItem())
			{
				currentFragment = fragment;
			}
			return fragment;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles[position];
		}
	}
}
